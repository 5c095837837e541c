package com.t7.camerabadge.data;

/**
 * Raw numeric drawable ids are used as-is; each must still match a drawable resource.
 */
public class AppData {

	// Drawable resource ids of the available badges
	public static int badgeIDList[] = new int[]{2130837591, 2130837602, 2130837606, 2130837607, 2130837608, 2130837609, 2130837610, 2130837611, 2130837612
		
		
		,2130837592
		,2130837593
		
		,2130837594
		,2130837595
		,2130837596
		
		,2130837597
		,2130837598
		,2130837599
		
		,2130837600
		,2130837601
		,2130837603
		
		,2130837604
		,2130837605
		};
	
}
