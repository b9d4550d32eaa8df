package com.eldeto.gravityscreenofffree;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.app.admin.DevicePolicyManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import androidx.appcompat.app.AppCompatActivity;
import androidx.drawerlayout.widget.DrawerLayout;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.eldeto.gravityscreenofffree.helper_activities.ActivityTransparent;
import java.util.ArrayList;
import java.util.List;

public class ActivityMain extends AppCompatActivity implements PurchasesUpdatedListener
    {
    	public static SharedPreferences prefs;
        public static SharedPreferences.Editor prefsEditor;
        IntentFilter intentFilter;
        ToggleButton serviceToggle;
        Button button;
        Button menuButton;
        Button actionButton;
        CheckBox anyDirectionCheckBox;
        CheckBox alwaysEnabledBox;
        AlertDialog infoDialog;
        CheckBox smartLockCheckBox;
        AlertDialog confirmDialog;
        CheckBox lightSensorCheckBox;
        AlertDialog alertDialog;
        CheckBox turnScreenOnByProximityCheckBox;
        AlertDialog alertDialog2;
        CheckBox motionScreenOnCheck;
        AlertDialog aboutDialog;
        CheckBox falseTurnOnProtectionCheckBox;
        CheckBox powerButtonSupportCheckBox;
        AppState appState;
        CheckBox keepOnMotionBox;
        CheckBox motionBoosterBox;
        CheckBox workDuringCallCheckBox;
        CheckBox turnScreenOffByProximityCheckBox;
        CheckBox notificationCheckBox;
        CheckBox delayCheckBox;
        CheckBox advancedCheckBox;
        RelativeLayout mainLayout;
        Intent serviceIntent;
        DevicePolicyManager devicePolicyManager;
        ComponentName adminComponent;
        ComponentName componentName;
        int apiLevel;
        private BroadcastReceiver screenReceiver;
        SeekBar angleSeekBar;
        SeekBar delaySeekBar;
        private BillingClient billingClient;
        TextView angleValueText;
        TextView angleLabel;
        TextView countText;
        private DrawerLayout drawerLayout;
        SeekBar angleSeekBar2;
        private androidx.appcompat.app.b_2 drawerToggle;
        TextView delayText;
        private ListView drawerList;
        SeekBar keepSensitivitySeekBar;
        private ArrayAdapter<String> arrayAdapter;
        TextView keepScreenOnStatusText;
        SeekBar timeoutSeekBar;
        private c.g.f.a.a fingerprintManager;
        TextView statusText;
        private BroadcastReceiver broadcastReceiver3;
        int selectedIndex;
        
        boolean headsetConnected = false;
        boolean pendingRequest = false;
        boolean adminRequested = false;
        String lastMessage = "";
        int angleTolerance = 5;
              
        String proSkuId = "pro_version";
        
        boolean billingReady = false;
        String billingServiceAction = "com.android.vending.billing.InAppBillingService.LUCK";
        private GravityService gravityService = null;
                
        ServiceConnection serviceConnection = new ServiceConnection()
        {
        @Override
		public void onServiceConnected( ComponentName className, IBinder service ) {								// Called when the connection with the service is established
            gravityService = ( ( GravityService.LocalBinder ) service ).getService();
        }

        @Override
		public void onServiceDisconnected( ComponentName className ) {											// Called when the connection with the service disconnects unexpectedly
        	gravityService = null;
        	}
        };
        
        private int requestCode = 1;
    	
    	public class CloseActivityReceiver extends BroadcastReceiver
    	 {
	
	@Override
	public void onReceive( Context context, Intent intent ) { finish(); }
	
	 }

	AcknowledgePurchaseResponseListener purchaseListener = new AcknowledgePurchaseResponseListener() {
			
			@Override
			public void onAcknowledgePurchaseResponse( BillingResult result ) {
				
				if ( result.getResponseCode() == 0) { unlockProVersion(); Toast.makeText( getApplicationContext(), "Item Purchased", Toast.LENGTH_SHORT) .show(); }
				}
			};
			
private void launchPurchaseFlow() {
		
		List<String> skuList = new ArrayList<>();
			
		skuList.add(proSkuId);
		SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
		params.setSkusList(skuList).setType("inapp");
		
				billingClient.querySkuDetailsAsync(params.build(), new SkuDetailsResponseListener() {
			
			@Override
			public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> skuDetails) {
			//Check if valid Purchase Response
				if (result.getResponseCode() == 0) {	//Check if Purchase SkU Exists
					if (skuDetails != null && skuDetails.size() > 0) {											// Get the proSku details
					BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails.get(0)).build();
					   billingClient.launchBillingFlow(ActivityMain.this,billingFlowParams);					// Launch the billing flow
					    }
					
					else  Toast.makeText( getApplicationContext(), "Purchase Item not Found", Toast.LENGTH_SHORT) .show(); }
				
				else  Toast.makeText( getApplicationContext(), " Error " + result.getDebugMessage() , Toast.LENGTH_SHORT) .show(); 
			
					}
			});
		
								}
					
	@TargetApi( 23 )
	private void loadSettingsToViews() {
				
		serviceToggle.setChecked( prefs.getBoolean( "TOGGLE_BTN_CHK_BOX_SET", true ) );
				
		anyDirectionCheckBox.setChecked( prefs.getBoolean( "ANY_DIRECTION_CHK_BOX_SET", false ) );
				
		alwaysEnabledBox.setChecked( prefs.getBoolean( "FLAG_SUSPEND_PROXIMITY_IN_LANDSCAPE_MODE", false ) ); // Suspend proximity sensor if display in Landscape mode
		
		smartLockCheckBox.setChecked( prefs.getBoolean( appState.smartLockKey, false ) );
				
		lightSensorCheckBox.setChecked( prefs.getBoolean( "FLAG_TURN_SCREEN_OFF_IF_LYING_ON_TABLE_FACE_UP", false ) );				
		turnScreenOnByProximityCheckBox.setChecked( prefs.getBoolean( "TURN_SCREEN_ON_BY_PROXIMITY_CHK_BOX_SET", true ) );
		
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M )
			   workDuringCallCheckBox.setChecked( prefs.getBoolean( "FLAG_WORK_DURING_CALL", true ) );	// default true for Android Marshmallow 
			else workDuringCallCheckBox.setChecked( prefs.getBoolean( "FLAG_WORK_DURING_CALL", false ) );
		
		notificationCheckBox.setChecked( prefs.getBoolean( "NOTIFICATION_CHK_BOX_SET", true ) );
		
		delayCheckBox.setChecked( prefs.getBoolean( "FLAG_NOTIFICATION_LOW_PRIORITY_ENEBLED", true ) );
		
		turnScreenOffByProximityCheckBox.setChecked( prefs.getBoolean( "TURN_SCREEN_OFF_BY_PROXIMITY_CHK_BOX_SET", true ) );
		
		motionBoosterBox.setChecked( prefs.getBoolean( "KEEP_SECREEN_ON_BY_MOTION_BOOSTER_CHK_BOX_SET", false ) );
		
		advancedCheckBox.setChecked( prefs.getBoolean( "HEADSET_CHK_BOX_SET", true ) );
		
		motionScreenOnCheck.setChecked( prefs.getBoolean( "TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false ) );
		
		falseTurnOnProtectionCheckBox.setChecked( prefs.getBoolean( "FALSE_TURN_ON_PROTECTION", false ) );
		
		powerButtonSupportCheckBox.setChecked( prefs.getBoolean( "FLAG_FALSE_TURN_ON_PROTECTION_IN_HAND_AND_CAR", false ) );
					
		if ( !anyDirectionCheckBox.isChecked() ) {
								angleSeekBar.setEnabled( true );
								delaySeekBar.setEnabled( true );
				falseTurnOnProtectionCheckBox.setEnabled( true );
												              }
		
		else {			angleSeekBar.setEnabled( false );
				delaySeekBar.setEnabled( false );
   falseTurnOnProtectionCheckBox.setEnabled( false );
										      }
		
		if ( !motionScreenOnCheck.isChecked() ) 
			{	angleSeekBar2.setEnabled( false );
				 timeoutSeekBar.setEnabled( false );
	falseTurnOnProtectionCheckBox.setEnabled( false );
			}
		
		keepOnMotionBox.setChecked( prefs.getBoolean( "KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true ) );
			
		if ( !keepOnMotionBox.isChecked() ) {	  keepSensitivitySeekBar.setEnabled( false);
		                                     			  motionBoosterBox.setEnabled( false);
											}
		
		angleSeekBar2.setProgress( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 0 ) );
		keepSensitivitySeekBar.setProgress( prefs.getInt( "KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) );
		timeoutSeekBar.setProgress( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) );
		angleValueText.setText( prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ) + "°" );
		angleLabel.setText( prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ) + "°" );
		countText.setText( formatDelayLabel( prefs.getInt( "TURN_SCREEN_ON_BY_MOTION_TIMEOUT_SEEKBAR_PROGRESS", 0 ) )  );
		keepScreenOnStatusText.setText( prefs.getInt( appState.turnOnSensitivityKey, 0 ) + " " );
		keepScreenOnStatusText.requestLayout();
		delayText.setText(  prefs.getInt( "KEEP_SCREEN_BY_MOTION_SENSITIVITY_SEEKBAR_PROGRESS", 0 ) + " " );
		angleSeekBar.setProgress( prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ) );
                     
        if ( gravityService != null ) { GravityService.gravityXyProgress = prefs.getInt( "SEEKBAR_GRAVITY_XY_PROGRESS", 60 ); }
        
        delaySeekBar.setProgress( prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ) );
	    
	    if ( gravityService != null )  {  GravityService.gravityXzProgress = prefs.getInt( "SEEKBAR_GRAVITY_XZ_PROGRESS", 10 ); }
	    
	    if ( prefs.getBoolean( "NO_PROXIMITY_SENSOR_FOUND", false ) ) {
		                                      turnScreenOnByProximityCheckBox.setEnabled( false );
		                                     turnScreenOffByProximityCheckBox.setEnabled( false );
										            anyDirectionCheckBox.setEnabled( false );
                                             												   }
	    
	    if ( gravityService != null && gravityService.alarmEnabled ) setHeadsetControlsEnabled( true );
	    
	    if ( prefs.getBoolean( "NOTIFICATION_CHK_BOX_SET", false ) ) delayCheckBox.setEnabled( true );
		else delayCheckBox.setEnabled( false );
	    
	    if ( !appState.landscapeSuspendSupported ) {
	    											( ( TextView )findViewById( R.id.SuspendProximityInLandscapeModeTextTitle) ).setText
	    														(getResources().getString( R.string.SuspendProximityInLandscapeMode_title) + " ("+

	    																	getResources().getString( R.string.buy_pro_version_2) + ")" );
	    											}
	    selectedIndex = refreshCachedValue( getYearCheckValue() );
	   
	    if (  prefs.getBoolean( "TURN_SCREEN_ON_BY_MOTION_CHK_BOX_SET", false ) )      { setMotionLayoutsVisibility( true ); }
	    else    																	   { setMotionLayoutsVisibility( false ); }
		    
		    if (  prefs.getBoolean( "KEEP_SCREEN_ON_BY_MOTION_CHK_BOX_SET", true ) )   { setMotionSensitivityVisible( true ); }
		    else   																	   { setMotionSensitivityVisible( false ); }
		 
		billingReady = prefs.getBoolean( "FLAG_MORE_SETTINGS", true );
		    		
	    if ( billingReady )  setMoreSettingsVisible( true );
		else setMoreSettingsVisible( false );
	    
		  if ( apiLevel < Build.VERSION_CODES.JELLY_BEAN ) { 	   delayCheckBox.setChecked( false );
			                                          		         delayCheckBox.setEnabled( false );
				                                       			     						}
		
		  if ( apiLevel < Build.VERSION_CODES.LOLLIPOP )	findViewById( R.id.relative_layout_SmartLockSupport ).setVisibility( View.GONE );
		  
		  if ( apiLevel >  Build.VERSION_CODES.JELLY_BEAN_MR2 )  findViewById( R.id.relative_layout_keep_screen_on_by_motion_booster ).setVisibility( View.GONE );
		  
		  appState.fingerprintSupported = checkFingerprintSupport();
		  
		  RelativeLayout low_priority_notification_layout = ( RelativeLayout ) findViewById( R.id.relative_layout_notification_low_priority );
		  
		  if (apiLevel > Build.VERSION_CODES.N_MR1)	low_priority_notification_layout.setVisibility( RelativeLayout.GONE );
		  
	 											}
	
	 	    	
		 private boolean isIntentResolvable( Intent intent ) {
			
		 					 List< ResolveInfo >  resolveInfo = getPackageManager().queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY);
						
		 			if ( resolveInfo.size() > 0 )	{  return true; }			   
		 					
		 			else  return false;					
		 										}
	
		 private boolean checkRootAccess() {
			
			Process process = null;
		 			
			 appState.rootCheckInProgress = true;
		 			
			   appState.handler.removeCallbacksAndMessages( null );
			   appState.handler.postDelayed( new Runnable() {
			   	 
			    public void run() { appState.rootCheckInProgress = false; }
			   	
			   	}, 3500);
		 			
              try {       process = Runtime.getRuntime().exec(new String[]{"su", "-c", " "});
         
                                if ( process == null ) {return true;} }
 
                            catch ( Exception e ) {return false;}
 			
                  finally { if ( process != null ) {
				  				
                  			try { process.destroy(); }
                  			
                  			catch ( Exception e) {}
                  			}
                  		}
 			
		  return true;
		  								}
		 
		    private void showUninstallDialog(){
 			
 			AlertDialog.Builder builder = new AlertDialog.Builder(this);
 			builder.setMessage(R.string.uninstall_dialog_text)
 					.setPositiveButton(R.string.uninstall_dialog_text_button_ok, new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int id) {
 							try {
 								if(devicePolicyManager.isAdminActive(adminComponent)) {
 									devicePolicyManager.removeActiveAdmin(adminComponent);
 								}
 								if(devicePolicyManager.isAdminActive(componentName)) {
 									devicePolicyManager.removeActiveAdmin(componentName);
 								}
 							} 
 							catch(SecurityException ex) {
 								Toast.makeText(ActivityMain.this, "Please, go Android settings and un-select the app in Device Administrator list.", Toast.LENGTH_SHORT).show();
 							}
 							
 							SharedPreferences prefs = getSharedPreferences("ProtectedApps", Context.MODE_PRIVATE);
 							prefs.edit().putBoolean( "HUAWEI_SKIPP_ROTECTED_APPS_MESSAGE", false).apply();							
 							if (gravityService != null) gravityService.restoreScreenTimeout();
 																					
 							Uri packageUri = Uri.parse("package:" + getPackageName());
 							Intent uninstallIntent =
 							          new Intent(Intent.ACTION_DELETE, packageUri);
 							startActivity(uninstallIntent);
 						}
 					})
 					.setNegativeButton(R.string.uninstall_dialog_text_button_cancel, new DialogInterface.OnClickListener() {
 						@Override
 						public void onClick(DialogInterface dialog, int id) {
 							dialog.cancel();
 						}
 					});
 			AlertDialog dialog = builder.create();
 			dialog.setTitle(R.string.uninstall_dialog_title);
 			dialog.setIcon(R.drawable.ic_launcher);		
 			dialog.show();
 			
 			     }
		
	        private void checkVersionUpgrade() {
	        	
	        	appState.savedVersionCode = prefs.getInt("VERSION_CODE", 0);
	        	PackageInfo packageInfo = null;
								
				try {   packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
					
				} catch (PackageManager.NameNotFoundException e) {
																
	                 e.printStackTrace();
	                                                   }
				                       
				appState.installedVersionCode = packageInfo.versionCode;
				
				if (appState.installedVersionCode > appState.savedVersionCode) {
					prefsEditor.putInt("VERSION_CODE", appState.installedVersionCode).commit();				 
																			   }	
	                                            }

	    public void setupToggleButton()
	    	{
	    		 serviceToggle = ( ToggleButton ) findViewById( R.id.toggleButton_SensorService );
	    			       serviceToggle.setOnClickListener(
	                 
	                       new View.OnClickListener() {
	    		   
						@Override
						public void onClick( View v ) {

	       			if ( ( (ToggleButton) v).isChecked() ) { startService( serviceIntent );  //Start Gravity Service here
	       			                                         bindGravityService();
	       			                  					 prefsEditor.putBoolean( "TOGGLE_BTN_CHK_BOX_SET", true );
	       			                  					 prefsEditor.commit();
	       			                  					 
	       			                  	 if ( Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP || !appState.powerButtonSupported ) {      // Check if Device Admin is needed
	                					   if( !devicePolicyManager.isAdminActive(adminComponent) && !appState.adminPromptShown ) {
	           
	                						    appState.rootCheckInProgress = true;
	                						    
	                                            final Intent adminIntent 
	                                             = new Intent(getApplicationContext(), ActivityTransparent.class);
	                                                         new Handler().postDelayed( new Runnable() {
	                  				          public void run() {
	                						    	 
	                						    	 adminIntent.putExtra( "purpose", "ALERT_DIALOG_GRANT_DEVICE_ADMIN_LOCK_NOW_PERMISSION" );
	                  		                     adminIntent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
	                  			                 getApplicationContext().startActivity( adminIntent );
	                    									   }
	                    							   }, 50);
	                    		
	                    		appState.adminPromptShown = true;
	           
		                        }
	                    	               			                  	  }
							   } 
						
		                else {
		                	                                             sendBroadcast( new Intent( "com.eldeto.gravityscreenofffree.NOTIFICATION_CANCEL" ) );
		                	                                             stopService( serviceIntent );
		                	                                          unbindGravityService();
		                	                                          prefsEditor.putBoolean( "TOGGLE_BTN_CHK_BOX_SET", false );
		                	                                          prefsEditor.commit();
		                	                                          prefsEditor.putBoolean( "IS_PAUSED", false);
		                	                                          prefsEditor.commit();
				   						                                                                         }
							            } 
					               }

	    		);
	    		                                              }
	   
	    		void bindGravityService(){
	    			if( headsetConnected = bindService( new Intent( this, GravityService.class ), 
	                                    	        serviceConnection, BIND_AUTO_CREATE ) ) 
	    		{ GravityService.screenOffPending = true; }
	    		
			   Log.i( "ActivityMain", "bindService" );
			   
			                    }
	    
	    		void unbindGravityService()
		    {
		       if( headsetConnected ) {
		    	   headsetConnected = false;
		    	   GravityService.screenOffPending = false;
		    	  
		    			  unbindService( serviceConnection );
		                   
		    		Log.i( "ActivityMain", "doUnbindService" );
		                             }
		    	
		                           }
	        
	   
	        void  handlePurchases( List<Purchase> purchases ) {
	        	
	           for ( Purchase purchase : purchases ) {
	        	   
	        			  if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED ) {
	        				  
	        				  if(!purchase.isAcknowledged()) { AcknowledgePurchaseParams acknowledgePurchaseParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken( purchase.getPurchaseToken()).build();
	        				  						   billingClient.acknowledgePurchase(acknowledgePurchaseParams, purchaseListener );
	        				  					}    
	        				  
	        				  unlockProVersion();   	      			      	                	     
	        				  
	      		      		} 
	        			  
  	        	   else if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.PENDING ) 
	        		    { Toast.makeText( getApplicationContext(), "Purchase is Pending. Please complete Transaction", Toast.LENGTH_SHORT).show();	}
         
	        	   else if( proSkuId.equals( purchase.getSku() ) && purchase.getPurchaseState() == Purchase.PurchaseState.UNSPECIFIED_STATE ) 
	        		    { Toast.makeText( getApplicationContext(), "Purchase Status Unknown", Toast.LENGTH_SHORT).show(); }
	        	                         }}

	        
	        
	        boolean checkFingerprintSupport() {
	        									
	        	if (c.g.d.a.a(getApplicationContext(), "android.permission.USE_FINGERPRINT") ==
                                                           PackageManager.PERMISSION_GRANTED) {
                                                    					
	        		try {
                                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && fingerprintManager.e() && fingerprintManager.d()) {
                                                    				
                                            Log.i( "ActivityMain", "USE_FINGERPRINT true");
                                            
                    						                                                                                    return true; }
                                                    					
                                else { /*no fingerprint scanner or no enrolled fingerprint*/                return false; }
	        			}
	        	
	        		catch( Exception e) { e.printStackTrace();
	        	                      Log.i( "ActivityMain", "USE_FINGERPRINT false");
	        		}
                                                                            }

	        		else {                     Log.i( "ActivityMain", "permission.USE_FINGERPRINT");
	        			
	        			                                                                                     }
	        	
	             	return false;
	                                  }
	        
	        void bindViews() {
	        	
	             serviceToggle = ( ToggleButton ) findViewById( R.id.toggleButton_SensorService );
	                    button = ( Button ) findViewById( R.id.Close_settings );
	                  menuButton = ( Button ) findViewById( R.id.Menu_button );
	                actionButton = ( Button ) findViewById( R.id.button_uninstall );
	              
	             serviceToggle.setTransformationMethod( null );
	                    button.setTransformationMethod( null );
	                  menuButton.setTransformationMethod( null );
	                actionButton.setTransformationMethod( null );
	                
	           anyDirectionCheckBox =          ( (CheckBox ) findViewById( R.id.checkBoxAnyDirection) );
	            alwaysEnabledBox =             ( (CheckBox ) findViewById( R.id.checkBoxSuspendProximityInLandscapeMode ) ); 
	             smartLockCheckBox =           ( (CheckBox ) findViewById( R.id.checkBoxSmartLockSupport ) ); 
	                     mainLayout =            ( RelativeLayout )findViewById( R.id.relative_layout_SuspendProximityInLandscapeMode );
	           lightSensorCheckBox =           ( (CheckBox ) findViewById( R.id.checkBoxLyingFaceUpOnTable ) );
	           turnScreenOnByProximityCheckBox = ( (CheckBox ) findViewById( R.id.checkBoxTurn_screen_on_by_proximity ) ); 
	           motionScreenOnCheck =           ( (CheckBox ) findViewById( R.id.checkBoxTurn_screen_on_by_motion ) ); 
	           falseTurnOnProtectionCheckBox = ( (CheckBox ) findViewById( R.id.checkBoxFalseTurnOnProtection ) );
	           powerButtonSupportCheckBox =    ( ( CheckBox )findViewById( R.id.checkBoxPowerButtonSupport ) );
	           keepOnMotionBox =               ( (CheckBox ) findViewById( R.id.checkBoxKeep_screen_on_by_motion ) );
	           turnScreenOffByProximityCheckBox = ( (CheckBox ) findViewById(  R.id.checkBoxTurnScreenOffByProximity ));
	           motionBoosterBox =                ( (CheckBox ) findViewById( R.id.checkBoxkeep_screen_on_by_motion_booster ) );
	           workDuringCallCheckBox =        ( (CheckBox ) findViewById( R.id.checkBoxWorkDuringCall ) );
	                 advancedCheckBox =        ( (CheckBox ) findViewById( R.id.checkBoxHeadset ) ); 
	           notificationCheckBox =          ( (CheckBox ) findViewById( R.id.checkBoxNotification ) ); 
	           delayCheckBox =                 ( (CheckBox ) findViewById( R.id.checkBoxnotification_low_priority ) ); 
	           angleSeekBar =                  ( SeekBar ) findViewById( R.id.seekBarGravityXY );
	           
	           delaySeekBar =                  ( SeekBar ) findViewById( R.id.seekBarGravityY );
	           angleValueText =                ( TextView ) findViewById( R.id.seekBarValue );
	           angleLabel =                    ( TextView ) findViewById( R.id.seekBarGravityYvalue );
	           countText =                     ( TextView ) findViewById( R.id.turn_screen_on_by_motion_timeout_seek_bar_currentValue );
	           angleSeekBar2 =                 ( SeekBar ) findViewById( R.id.turn_screen_on_by_motion_timeout_seekBar );
	           delayText =                     ( TextView ) findViewById( R.id.keep_screen_on_by_motion_sensitivity_seek_bar_current_value );
	           keepSensitivitySeekBar =        ( SeekBar ) findViewById( R.id.keep_screen_on_by_motion_sensitivity_seek_bar );
	           keepScreenOnStatusText =        ( TextView ) findViewById( R.id.turn_screen_on_by_motion_sensitivity_seek_bar_current_value );    
	           timeoutSeekBar =                ( SeekBar ) findViewById( R.id.turn_screen_on_by_motion_sensitivity_seek_bar );
	                                                                                       }
	        	 	       }
