/*
 * Lets the user build a badge on a CustomDrawableView, share it to Facebook and edit it again. The
 * user picks a badge from a horizontal list, scales it with a seek bar, and sets a plain color or
 * a gallery or camera image as the background. Each control writes a field or calls a method on
 * drawBoard and then invalidates it to redraw. GenerateBadgeTask renders the result into
 * drawBoard.badgeResult, and the Facebook share uploads that bitmap after login. Image picks run
 * through ImageChooserManager: choose() starts the pick, onActivityResult submits the result, and
 * onImageChosen loads the background.
 */
package com.t7.camerabadge;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.chiralcode.colorpicker.ColorPickerDialog;
import com.kbeanie.imagechooser.api.ChooserType;
import com.kbeanie.imagechooser.api.ChosenImage;
import com.kbeanie.imagechooser.api.ImageChooserListener;
import com.kbeanie.imagechooser.api.ImageChooserManager;
import com.meetme.android.horizontallistview.HorizontalListView;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.SimpleFacebookConfiguration;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;
import com.t7.camerabadge.adapter.BadgeAdapter;
import com.t7.camerabadge.data.AppData;

public class MainActivity extends Activity implements ImageChooserListener{
	
	//CONTROL
	private CustomDrawableView	drawBoard;
	/**
	 * Tracks which option panel is open: -1 for none, 1 for the badge panel (panel1) and 2 for the
	 * background panel (panel2); the toggles and onBackPressed keep at most one panel visible.
	 */
	private int idPanel;
	private LinearLayout panel1, panel2;
	private TableLayout mainPanel, resultPanel;
	/**
	 * progressDialog covers the gallery and camera picks, while progressDialogX covers badge
	 * generation and the Facebook login and upload, so each flow can hide only its own dialog.
	 */
	private ProgressDialog progressDialog, progressDialogX;
	/**
	 * Set by the first back press with no panel open and cleared 2000 ms later; a second press
	 * while it is true closes the activity.
	 */
	boolean doubleBackToExitPressedOnce;
	
	//Optionbar
	private TextView optBadge;
	// Badge Panel
	private HorizontalListView badgeListView;
	private BadgeAdapter badgeAdapter;
	private SeekBar badgeSizeBar;
	private TextView optBackground;
	// Background Panel
	private TextView optBackgroundColor, optBackgroundGallery, optBackgroundCamera, optBackgroundReset;
	private TextView optGenerate;
	//Result Panel
	private TextView optResultBack, optResultShareFacebook;
	
	//Facebook
	private SimpleFacebook mSimpleFacebook;
	/**
	 * The Facebook permissions requested at login; refusing one ends in onNotAcceptingPermissions
	 * rather than onLogin.
	 */
	Permission[] permissions = new Permission[] {
	    Permission.USER_PHOTOS,
	    Permission.EMAIL,
	    Permission.PUBLISH_ACTION
	};
	/**
	 * Built as a field and registered with SimpleFacebook in onCreate before the first getInstance
	 * call.
	 */
	SimpleFacebookConfiguration configuration = new SimpleFacebookConfiguration.Builder()
	    .setAppId("YOUR_FACEBOOK_APP_ID")
	    .setNamespace("camerabadge")
	    .setPermissions(permissions)
	    .build();
	
	//Choose Image
	private ImageChooserManager imageChooserManager;
	/**
	 * Kept alongside filePath and saved in the instance state so a recreated activity can rebuild
	 * the chooser with the same request type.
	 */
	private int chooserType;
	/**
	 * The path returned by choose(), passed to reinitialize() when the chooser has to be rebuilt
	 * after recreation.
	 */
	private String filePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		
		drawBoard = (CustomDrawableView) findViewById(R.id.drawBoard);
		idPanel = -1;
		panel1 = (LinearLayout) findViewById(R.id.panel1);
		panel2 = (LinearLayout) findViewById(R.id.panel2);
		
		mainPanel = (TableLayout) findViewById(R.id.main_panel);
		resultPanel = (TableLayout) findViewById(R.id.result_panel);
		
		// Both dialogs are indeterminate and cannot be cancelled, so every success or failure
		// callback must hide them or they stay on screen.
		progressDialog = new ProgressDialog(MainActivity.this);  
		progressDialog.setMessage("Process... Please wait");  
		progressDialog.setTitle("Camera Badge");
		progressDialog.setCancelable(false);
		progressDialog.setIndeterminate(true);
		progressDialog.hide();
		
		progressDialogX = new ProgressDialog(MainActivity.this);  
		progressDialogX.setMessage("Process... Please wait");  
		progressDialogX.setTitle("Camera Badge");
		progressDialogX.setCancelable(false);
		progressDialogX.setIndeterminate(true);
		progressDialogX.hide();
		
		// Findviews
				optBadge = (TextView) findViewById(R.id.optBadge);
		
				optBadge.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Tapping Badge while its panel is open closes it; otherwise the
						// background panel is hidden first so the two panels never show together.
						if (idPanel != 1) {
							panel2.setVisibility(View.GONE);
							idPanel = 1;
							panel1.setVisibility(View.VISIBLE);
						} else {
							idPanel = -1;
							panel1.setVisibility(View.GONE);
						}
					}
				});

				badgeListView = (HorizontalListView) findViewById(R.id.badgeListView);

				badgeAdapter = new BadgeAdapter(this, AppData.badgeIDList);

				badgeListView.setAdapter(badgeAdapter);

				badgeListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					// Show the selected badge on the draw board
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						view.setSelected(true);
						drawBoard.badge = getResources().getDrawable(AppData.badgeIDList[position]);
						drawBoard.invalidate();
					}
				});

				badgeSizeBar = (SeekBar) findViewById(R.id.badgeSizeBar);
				badgeSizeBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {

					}

					@Override
					public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
						// Maps seek bar progress to a badge scale: progress 0 gives 0.5, 50 gives
						// 1.25 and 100 gives 2.0.
						drawBoard.scaleBadge = progress * 1.5F / 100.0F + 0.5F;
						drawBoard.invalidate();
					}
				});

				optBackground = (TextView) findViewById(R.id.optBackground);
				optBackground.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (idPanel != 2) {
							panel1.setVisibility(View.GONE);
							idPanel = 2;
							panel2.setVisibility(View.VISIBLE);
						} else {
							idPanel = -1;
							panel2.setVisibility(View.GONE);
						}
					}
				});

				optBackgroundColor = (TextView) findViewById(R.id.optBackgroundColor);
				optBackgroundColor.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The picker opens on the board's current background color, and only a
						// confirmed choice changes the board.
						ColorPickerDialog colorPickerDialog = new ColorPickerDialog(MainActivity.this, drawBoard.backgroundColor, 
								new ColorPickerDialog.OnColorSelectedListener(){
									@Override
									public void onColorSelected(int newColor) {
										drawBoard.backgroundColor = newColor;
										drawBoard.invalidate();
									}
								});
						colorPickerDialog.show();
					}
				});

				optBackgroundGallery = (TextView) findViewById(R.id.optBackgroundGallery);
				optBackgroundGallery.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// chooserType is stored before choose() so that onSaveInstanceState can
						// persist it if the activity is destroyed while the picker is open.
						chooserType = ChooserType.REQUEST_PICK_PICTURE;
						imageChooserManager = new ImageChooserManager(MainActivity.this,
							ChooserType.REQUEST_PICK_PICTURE, getResources()
								.getString(R.string.app_name) + "/Temp", false);
						imageChooserManager.setImageChooserListener(MainActivity.this);
						try {
							// The dialog is shown before choose() starts the picker and stays up
							// until onImageChosen, onError or a cancelled result hides it; a
							// failed launch hides it here.
							progressDialog.show();
							filePath = imageChooserManager.choose();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							progressDialog.hide();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.hide();
						}
					}
				});

				optBackgroundCamera = (TextView) findViewById(R.id.optBackgroundCamera);
				optBackgroundCamera.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Same flow as the gallery pick, but with the capture request type, so the
						// result comes back from the camera.
						chooserType = ChooserType.REQUEST_CAPTURE_PICTURE;
						imageChooserManager = new ImageChooserManager(MainActivity.this,
								ChooserType.REQUEST_CAPTURE_PICTURE, getResources()
									.getString(R.string.app_name) + "/Temp", false);
						imageChooserManager.setImageChooserListener(MainActivity.this);
						try {
							progressDialog.show();
							filePath = imageChooserManager.choose();
						} catch (IllegalArgumentException e) {
							e.printStackTrace();
							progressDialog.hide();
						} catch (Exception e) {
							e.printStackTrace();
							progressDialog.hide();
						}
					}
				});

				optBackgroundReset = (TextView) findViewById(R.id.optBackgroundReset);
				optBackgroundReset.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						drawBoard.resetDrawBoard();
						drawBoard.invalidate();
					}
				});

				optGenerate = (TextView) findViewById(R.id.optGenerate);
				optGenerate.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Switches to the result panel and closes both option panels, setting
						// idPanel to -1 so a back press does not try to close a panel.
						resultPanel.setVisibility(View.VISIBLE);
						mainPanel.setVisibility(View.GONE);
						panel1.setVisibility(View.GONE);
						panel2.setVisibility(View.GONE);
						idPanel = -1;
						
						new GenerateBadgeTask().execute();
					}
				});
				
				optResultBack = (TextView) findViewById(R.id.optResultBack);
				optResultBack.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Going back to edit restores the main panel; backToEdit returns the board
						// from the generated result to the editable state.
						resultPanel.setVisibility(View.GONE);
						mainPanel.setVisibility(View.VISIBLE);
						drawBoard.backToEdit();
						drawBoard.invalidate();
					}
				});
				
				optResultShareFacebook = (TextView) findViewById(R.id.optResultShareFacebook);
				optResultShareFacebook.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OnLoginListener onLoginListener = new OnLoginListener()
					    {

							@Override
							public void onFail(String reason)
					        {
								// Each failure path of the login and upload hides progressDialogX,
								// because the dialog cannot be cancelled.
								progressDialogX.hide();
					        }

					        @Override
					        public void onException(Throwable throwable)
					        {
					        	progressDialogX.hide();
					        }

							@Override
							public void onThinking() {}

							@Override
							public void onLogin() {
								
								// Runs after a successful login and reuses the open dialog for the
								// upload step instead of opening a new one.
								progressDialogX.setMessage("Uploading your badge...");
								
								OnPublishListener onPublishListener = new OnPublishListener() {

									@Override
									public void onComplete(String id) {
										progressDialogX.hide();
										Toast.makeText(getApplicationContext(), "Badge uploaded to Facebook successfully", Toast.LENGTH_LONG).show();
									}
									
									@Override
									public void onException(Throwable throwable)
									{
										progressDialogX.hide();
										super.onException(throwable);
									}
									
									@Override
									public void onFail(String reason) 
									{
										progressDialogX.hide();
										super.onFail(reason);
									}
								};
								
								// badgeResult is the bitmap that GenerateBadgeTask produced, so
								// sharing is only reachable from the result panel after a
								// generate.
								Bitmap bitmap = drawBoard.badgeResult;
								
							    Photo newPhoto = new Photo.Builder().setImage(bitmap)
						            .setName("Let's make your own badge :) #CameraBadge")
						            .build();

					            
					            mSimpleFacebook.publish(newPhoto, onPublishListener);
							}

							@Override
							public void onNotAcceptingPermissions(Permission.Type type)
							{
								Log.w("T7", String.format("You didn't accept %s permissions", type.name()));
								progressDialogX.hide();
							}
					    };

					    // The dialog opens before login starts and is hidden by whichever login or
					    // publish callback ends the flow.
					    progressDialogX.setMessage("Login to facebook...");
					    progressDialogX.show();
					    
						mSimpleFacebook.login(onLoginListener);
					}
				});

		SimpleFacebook.setConfiguration(configuration);
		// A recreated activity gets its pick or capture result before its first resume.
		mSimpleFacebook = SimpleFacebook.getInstance(this);
	}
	
	@Override
	public void onBackPressed() {
	    // Back first closes an open option panel; only with no panel open does it start the
	    // double-press exit check.
	    if (idPanel != -1)
	    {
	    	panel1.setVisibility(View.GONE);
			panel2.setVisibility(View.GONE);
			idPanel = -1;
	    }
	    else
	    {
		    if (doubleBackToExitPressedOnce)
		    {
		        super.onBackPressed();
		        return;
		    }

		    this.doubleBackToExitPressedOnce = true;
	        Toast.makeText(this, "Please click BACK again to exit", Toast.LENGTH_SHORT).show();
	
	        // Clears the flag after 2000 ms, so two presses more than two seconds apart show the
	        // toast again instead of exiting.
	        new Handler().postDelayed(new Runnable() 
	        {
	            @Override
	            public void run() 
	            {
	            	doubleBackToExitPressedOnce=false;
	            }
	        }, 2000);
	    }
	}
	
	  @Override
	    public void onResume() 
	    {
	        super.onResume();
	        // Gets the instance again on each resume so SimpleFacebook is bound to this activity.
	        mSimpleFacebook = SimpleFacebook.getInstance(this);
	    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful pick or capture results go to the chooser; any other result, including a
		// cancelled pick, just hides the chooser dialog.
		if (resultCode == RESULT_OK
				&& (requestCode == ChooserType.REQUEST_PICK_PICTURE || requestCode == ChooserType.REQUEST_CAPTURE_PICTURE)) {
			// The manager is null when the activity was recreated while the picker was open, so it
			// is rebuilt from the restored chooserType and filePath.
			if (imageChooserManager == null) {
				reinitializeImageChooser();
			}
			imageChooserManager.submit(requestCode, data);
		} else {
			progressDialog.hide();
		}
		
		// Every result is also forwarded to SimpleFacebook so its login flow can complete.
		mSimpleFacebook.onActivityResult(this, requestCode, resultCode, data);
	}

	@Override
	public void onImageChosen(final ChosenImage image) {

		// The UI work is posted to the main thread so that the dialog and drawBoard are touched
		// there whatever thread delivers the callback; a null image just hides the dialog.
		runOnUiThread(new Runnable() 
		{
			@Override
			public void run() {
				progressDialog.hide();
				
				if (image != null) 
				{
					drawBoard.loadBackground(image.getFilePathOriginal());
					
					Log.d("T7", image.getFilePathOriginal() + " " + filePath);
					drawBoard.invalidate();
				}
			}
		});
	}

	@Override
	public void onError(final String reason) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				progressDialog.hide();
				Toast.makeText(MainActivity.this, reason, Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * Recreates the manager with the same temp folder as the click handlers and points it at the
	 * saved path so submit() can finish the pending pick.
	 */
	private void reinitializeImageChooser() {
		imageChooserManager = new ImageChooserManager(this, chooserType, getResources()
				.getString(R.string.app_name) + "/Temp", false);
		imageChooserManager.setImageChooserListener(this);
		imageChooserManager.reinitialize(filePath);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// These keys must match the ones read in onRestoreInstanceState.
		outState.putInt("chooser_type", chooserType);
		outState.putString("media_path", filePath);
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Each key is checked before reading, so chooserType and filePath keep their defaults when
		// the bundle lacks them.
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey("chooser_type")) {
				chooserType = savedInstanceState.getInt("chooser_type");
			}
			if (savedInstanceState.containsKey("media_path")) {
				filePath = savedInstanceState.getString("media_path");
			}
		}
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	/**
	 * The dialog is shown in onPreExecute and hidden in onPostExecute, both on the main thread;
	 * generateBadge runs on a worker thread in between and fills drawBoard.badgeResult for the
	 * share button.
	 */
	class GenerateBadgeTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected void onPreExecute() {
			progressDialogX.setMessage("Process... Create your badge");  
			progressDialogX.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Void result) {
			drawBoard.invalidate();
			progressDialogX.hide();
			super.onPostExecute(result);
		}
		
		@Override
		protected Void doInBackground(Void... params) {
			drawBoard.generateBadge();
			return null;
		}
	}
}
