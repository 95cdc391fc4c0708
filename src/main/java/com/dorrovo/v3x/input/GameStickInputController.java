/*
 * Translates GameStick key and motion events into calls on a GameControllerListener and reports
 * the controller as device 19. Key presses and releases go through a static table from Android key
 * codes to button indices, which init builds, so init must run before any event arrives. Motion
 * events send the two sticks and the triggers as three scaled axis pairs, and send the hat as the
 * four d-pad buttons. Each mapped key event and each joystick motion event also repeats
 * onJoystickConnected.
 */
package com.dorrovo.v3x.input;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.dorrovo.v3x.AppActivity;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
public class GameStickInputController extends GameControllerAPI
{
	GameControllerListener mListener;
	Context mContext;

	private static final String LOG_TAG = "GameStickInputController";

	/** Button bindings */
	private static SparseIntArray mButtonMapping = null;

	/** Initialise bindings */
	private static void initBindings()
	{
		// The d-pad keys take indices 4 to 7, the same indices the hat axes drive in
		// onGenericMotionEvent; indices 12 and 14 get no key.
		mButtonMapping = new SparseIntArray(17);

		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_Y, 0);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_B, 1);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_A, 2);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_X, 3);

		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_UP, 4);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_DOWN, 5);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_LEFT, 6);
		mButtonMapping.put(KeyEvent.KEYCODE_DPAD_RIGHT, 7);

		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_START, 8);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_SELECT, 9);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_MODE, 10);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_L1, 11);

		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_R1, 13);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBR, 15);
		mButtonMapping.put(KeyEvent.KEYCODE_BUTTON_THUMBL, 16);
	}

	// Start API
	public static boolean isSupported() 
	{
		return true;
	}
	
	public AppActivity getAppActivity()
	{
		return (AppActivity) mContext;
	}
	
	@Override
	public void init( Context inContext, GameControllerListener inListener ) 
	{
		Log.v(LOG_TAG, "init");
		
		mListener = inListener;
		mContext = inContext;
		
		// The table is static, so every instance shares the one built by the latest init.
		initBindings();
		
		// Report the GameStick controller as device 19
		mListener.onJoystickConnected( 19, 0, 255 );  
	}
	 
	private static boolean isGameKey(int keyCode)
	{
		switch (keyCode)
		{
		    case KeyEvent.KEYCODE_DPAD_UP:
		    case KeyEvent.KEYCODE_DPAD_DOWN:
		    case KeyEvent.KEYCODE_DPAD_LEFT:
		    case KeyEvent.KEYCODE_DPAD_RIGHT:
		    	return true;
		    default:
		    	// Any other key code counts only if Android classes it as a gamepad button.
		    	return KeyEvent.isGamepadButton(keyCode);
		}
	}

	// Process the buttons for this controller
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		if (isGameKey(keyCode))
		{
			handled = true;
			// A game key with no entry, such as the L2 button, gets -1: it is still consumed but
			// sends nothing.
			int lButton = mButtonMapping.get(keyCode, -1);
			if ( lButton != -1 )
			{
				// 0x80 marks a press; onKeyUp sends 0x0 for the release of the same index.
				mListener.onJoystickButton( lButton, 0x80  );
				
				mListener.onJoystickConnected( 19, 0, 255 );
			}
		}
		return handled;
	}
	
	// Process the buttons for this controller
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) 
	{
		boolean handled = false;
		
		// remap key buttons to arbitrary int
		if (isGameKey(keyCode))
		{
			handled = true;
			int lButton = mButtonMapping.get(keyCode, -1);
			if ( lButton != -1 )
			{
				mListener.onJoystickButton( lButton, 0x0  );
				
				mListener.onJoystickConnected( 19, 0, 255 );
			}
		}
		return handled;
	}
	
	// Maps an axis value from [-1, 1] to [0, 65534]
	private int SCALE_JOYSTICK( double d )
	{
		// The cast truncates: 0 gives 32767, and 0.5 gives 1.5 * 32767 = 49150.5, which becomes
		// 49150.
		return ((int)(((1.0+d) * 32767.0)));
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) 
	{
		boolean lHandled = false;
		
		// Tests only the class bits, so any joystick-class source matches.
		if ((event.getSource() & InputDevice.SOURCE_CLASS_JOYSTICK) != 0)
		{			
			// The left stick goes out as axis pair 0, the right stick (Z and RZ) as pair 1 and the
			// two triggers as pair 2.
			float leftX = event.getAxisValue(MotionEvent.AXIS_X);
			float leftY = event.getAxisValue(MotionEvent.AXIS_Y);
			
			mListener.onJoystickAxisMoved( 0, SCALE_JOYSTICK(leftX), SCALE_JOYSTICK(leftY) );
			
			float rightX = event.getAxisValue(MotionEvent.AXIS_Z);
			float rightY = event.getAxisValue(MotionEvent.AXIS_RZ);
			
			mListener.onJoystickAxisMoved( 1, SCALE_JOYSTICK(rightX), SCALE_JOYSTICK(rightY) );
			
			// Send triggers
			float leftTrigger = event.getAxisValue(MotionEvent.AXIS_LTRIGGER);
			// A trigger at rest reads 0 and is therefore sent as 32767, the same value as a
			// centred stick.
			float rightTrigger = event.getAxisValue(MotionEvent.AXIS_RTRIGGER);
			
			mListener.onJoystickAxisMoved( 2, SCALE_JOYSTICK(leftTrigger), SCALE_JOYSTICK(rightTrigger) );
			
			// 15,16 = dpad hats
			float x = event.getAxisValue(MotionEvent.AXIS_HAT_X);
			float y = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
			
			// Every joystick motion event sends all four hat directions, so letting go of the hat
			// reports 0x0 for each of them. A reading beyond 0.5 in either direction counts as
			// pressed, so x = 1.0 presses button 7 (right) and y = -1.0 presses button 4 (up).
			mListener.onJoystickButton( 7, (x > 0.5) ? 0x80  : 0x0 );
			mListener.onJoystickButton( 6, (x < -0.5) ? 0x80  : 0x0 );
			mListener.onJoystickButton( 5,  (y > 0.5) ? 0x80  : 0x0 );
			mListener.onJoystickButton( 4,  (y < -0.5) ? 0x80  : 0x0 );
			
			mListener.onJoystickConnected( 19, 0, 255 );
			
			lHandled = true;
		}
		
		return lHandled;
	}
	
	@Override
	public void onPause() 
	{
		
	}

	@Override
	public void onResume() 
	{
		
	}

	@Override
	public void onDestroy() 
	{
	
	}

	@Override
	public boolean setup(int in_DeviceID)
	{
		return false;
	}

	@Override
	public boolean isConnected() 
	{
		return true;
	}

	@Override
	public void onUpdate() 
	{
		
	}
}
