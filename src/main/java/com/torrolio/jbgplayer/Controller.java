/*
 * Turns key events and joystick motion into a bitmask of game-pad buttons for each device, kept in
 * mInputDeviceButtons and keyed by device id. GetGamePadKeyFlag maps key codes to single bits. Key
 * events and the d-pad presses derived from motion both set or clear bits through the same
 * read-modify-store pattern. Each change to a mask, and any down event for a key with no mapped
 * bit, is sent to native code with NativeOnGamepadUpdate. onPause zeroes every stored mask and
 * tells native code, while reset zeroes them silently.
 */
package com.torrolio.jbgplayer;

import android.util.SparseIntArray;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

public class Controller {
    public static final String LOG_TAG =  "Controller";
    
    /**
     * Each button is its own bit, so held buttons combine in one int. For example, A plus UP is
     * 16384 | 16 = 16400.
     */
    static final int GAME_PAD_BUTTON_NONE = 0;
    static final int GAME_PAD_BUTTON_L3 = 2;
    static final int GAME_PAD_BUTTON_R3 = 4;
    static final int GAME_PAD_BUTTON_START = 8;
    static final int GAME_PAD_BUTTON_UP = 16;
    static final int GAME_PAD_BUTTON_RIGHT = 32;
    static final int GAME_PAD_BUTTON_DOWN = 64;
    static final int GAME_PAD_BUTTON_LEFT = 128;
    static final int GAME_PAD_BUTTON_L2 = 1<<8;
    static final int GAME_PAD_BUTTON_R2 = 1<<9;
    static final int GAME_PAD_BUTTON_L1 = 1<<10;
    static final int GAME_PAD_BUTTON_R1 = 1<<11;
    static final int GAME_PAD_BUTTON_Y = 1<<12;
    static final int GAME_PAD_BUTTON_B = 1<<13;
    static final int GAME_PAD_BUTTON_A = 1<<14;
    static final int GAME_PAD_BUTTON_X = 1<<15;
    static final int GAME_PAD_BUTTON_SELECT = 1<<20;
    static final int GAME_PAD_BUTTON_BACK = 1<<22;
    static final int GAME_PAD_BUTTON_MENU = 1<<21;

    /**
     * An axis within ±0.15 of centre counts as released. At or beyond ±0.85 it counts as pressed.
     * Values in between leave the bits unchanged.
     */
    private static final float JOYSTICK_DEAD_ZONE = 0.15f;

    public static final String sOK = "Ok";
    public static final String sCONTROLLERCONNECT = "Controller Detected";
    public static final String sCONTROLLERDISCONNECT = "Controller Disconnect";
    public static final String sCONTROLLERCONNECTMSG = "New controller detected";
    public static final String sCONTROLLERDISCONNECTMSG = "Activate and pair controller to continue";
    private static boolean bHandled = false;
    private static final boolean bDisplayDialogOnConnect = false;
    private static final boolean bDisplayDialogOnDisconnect = false;
    private static int playerNumber = 0;
    /**
     * Maps a device id to the mask of buttons it currently holds. An id not yet stored reads as 0.
     */
    private SparseIntArray mInputDeviceButtons = new SparseIntArray();
    /**
     * When false, onKeyDown ignores presses, but onKeyUp still clears bits, so buttons already
     * held can be released.
     */
    private Boolean bActive = true;

    public void onDestroy() {
        mInputDeviceButtons.clear();
    }

    public void onResume() {
    }

    /**
     * Zeroes each device's mask and sends 0 to native code for it, so no button stays held across
     * the pause.
     */
    public void onPause() {
        for( int index = 0; index < mInputDeviceButtons.size(); ++index ) {
            int deviceId = mInputDeviceButtons.keyAt(index);
            mInputDeviceButtons.put(deviceId, 0);
            NativeOnGamepadUpdate( getPlayerNumFromDeviceId( deviceId ), 0 );
        }
    }

    /**
     * Clears the masks the same way as onPause but sends nothing to native code, so native code
     * keeps the last masks it was given.
     */
    public void reset() {
        for( int index = 0; index < mInputDeviceButtons.size(); ++index ) {
            int deviceId = mInputDeviceButtons.keyAt(index);
            mInputDeviceButtons.put(deviceId, 0);
        }
    }

    public void setActive( Boolean bAble ) {
        bActive = bAble;
    }

    /**
     * A device counts as a remote when it has the d-pad source and a non-alphabetic keyboard.
     * onGenericMotionEvent ignores motion from such devices. A null device is never a remote.
     */
    private boolean isDeviceARemote( InputDevice inputDevice ) {
        if( inputDevice != null ) {
            if( ( inputDevice.getSources() & InputDevice.SOURCE_DPAD ) == InputDevice.SOURCE_DPAD &&
                inputDevice.getKeyboardType() == InputDevice.KEYBOARD_TYPE_NON_ALPHABETIC ) {
                return true;
            }
        }

        return false;
    }

    private int getPlayerNumFromDeviceId( int deviceId ) {
        // Every device maps to the first player
        return 0;
    }

    /**
     * Several key codes share one bit, for example ENTER, DPAD_CENTER, A and BUTTON_A all give A.
     * Unmapped codes give GAME_PAD_BUTTON_NONE (0).
     */
    public int GetGamePadKeyFlag(int keyCode) {
        switch(keyCode) {
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_A:
            case KeyEvent.KEYCODE_BUTTON_A:
                return GAME_PAD_BUTTON_A;
            case KeyEvent.KEYCODE_B:
            case KeyEvent.KEYCODE_BUTTON_B:
                return GAME_PAD_BUTTON_B;
            case KeyEvent.KEYCODE_Y:
            case KeyEvent.KEYCODE_BUTTON_Y:
                return GAME_PAD_BUTTON_Y;
            case KeyEvent.KEYCODE_X:
            case KeyEvent.KEYCODE_BUTTON_X:
                return GAME_PAD_BUTTON_X;
            case KeyEvent.KEYCODE_DPAD_UP:
                return GAME_PAD_BUTTON_UP;
            case KeyEvent.KEYCODE_DPAD_DOWN:
                return GAME_PAD_BUTTON_DOWN;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                return GAME_PAD_BUTTON_LEFT;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                return GAME_PAD_BUTTON_RIGHT;
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                return GAME_PAD_BUTTON_START;
            case KeyEvent.KEYCODE_BUTTON_THUMBL:
                return GAME_PAD_BUTTON_L3;
            case KeyEvent.KEYCODE_BUTTON_THUMBR:
                return GAME_PAD_BUTTON_R3;
            case KeyEvent.KEYCODE_BUTTON_L2:
                return GAME_PAD_BUTTON_L2;
            case KeyEvent.KEYCODE_BUTTON_R2:
                return GAME_PAD_BUTTON_R2;
            case KeyEvent.KEYCODE_MEDIA_REWIND:
            case KeyEvent.KEYCODE_BUTTON_L1:
                return GAME_PAD_BUTTON_L1;
            case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
            case KeyEvent.KEYCODE_BUTTON_R1:
                return GAME_PAD_BUTTON_R1;
            case KeyEvent.KEYCODE_MENU:
                // With no return on this path, control falls into the BACK case, so MENU yields
                // the BACK bit.
                if( !Platform.GetPlatformId().equals(Platform.PLATFORM_OUYA) ) {
                    return GAME_PAD_BUTTON_MENU; // On OUYA the menu key acts as back
                }
            case KeyEvent.KEYCODE_BACK:
                return GAME_PAD_BUTTON_BACK;
        }

        return GAME_PAD_BUTTON_NONE;
    }

    /**
     * The id comes from the InputDevice when present, otherwise from the event. Negative ids are
     * folded into slot 0.
     */
    public void UpdateGamepadDown( int keyCode, KeyEvent event ) {
        InputDevice dev = event.getDevice();
        int id = dev != null ? dev.getId() : event.getDeviceId();
        id = id >= 0 ? id : 0;
        int flags = mInputDeviceButtons.get(id, 0);

        int key = GetGamePadKeyFlag(keyCode);
        // Only a new press updates the mask, so key repeats for a held button send nothing. An
        // unmapped key (0) passes this test and sends the unchanged mask again.
        if (( flags & key ) == 0) {
            flags |= key;
            mInputDeviceButtons.put(id, flags);
            NativeOnGamepadUpdate( getPlayerNumFromDeviceId(id), flags);
        }
    }

    public void UpdateGamepadUp( int keyCode, KeyEvent event ) {
        InputDevice dev = event.getDevice();
        int id = dev != null ? dev.getId() : event.getDeviceId();
        id = id >= 0 ? id : 0;
        int flags = mInputDeviceButtons.get(id, 0);

        int key = GetGamePadKeyFlag(keyCode);
        // XOR clears the bit only because this test has just confirmed it is set. For example,
        // releasing A from 16400 gives 16400 ^ 16384 = 16. An unmapped key fails the test and
        // sends nothing.
        if ((flags & key) != 0) {
            flags ^= key;
            mInputDeviceButtons.put(id, flags);
            NativeOnGamepadUpdate( getPlayerNumFromDeviceId(id), flags);
        }
    }

    /**
     * Always returns false, reporting the event as not consumed.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if( bActive ) {
            UpdateGamepadDown(keyCode, event);
        }

        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        UpdateGamepadUp(keyCode, event);

        return false;
    }

    /**
     * The motion variants take the device id as given, with no folding of negative ids, and pass
     * the caller's player number to native code.
     */
    public void onMotionKeyDown( int playerNumber, int keyCode, int devID ) {
        int flags = mInputDeviceButtons.get(devID, 0);

        int key = GetGamePadKeyFlag(keyCode);
        if ((flags & key) == 0) {
            flags |= key;
            mInputDeviceButtons.put(devID, flags);
            NativeOnGamepadUpdate( playerNumber, flags);
        }
    }

    public void onMotionKeyUp( int playerNumber, int keyCode, int devID ) {
        int flags = mInputDeviceButtons.get(devID, 0);

        int key = GetGamePadKeyFlag(keyCode);
        if ((flags & key) != 0) {
            flags ^= key;
            mInputDeviceButtons.put(devID, flags);
            NativeOnGamepadUpdate( playerNumber, flags);
        }
    }

    /**
     * Joystick motion event
     */
    public boolean onGenericMotionEvent( MotionEvent event ) {
        final InputDevice dev = event.getDevice();
        int id = dev != null ? dev.getId() : event.getDeviceId();
        id = id >= 0 ? id : 0;

        if( isDeviceARemote(dev)) {
            return false;
        }

        // Every motion event is reported for player 0.
        int playerNumber = 0; /// @todo how do we figure out player number
        boolean bHandleHat = false;
        // Any positive brake or gas value makes the method return true without touching the d-pad
        // bits.
        final float brake = event.getAxisValue(MotionEvent.AXIS_BRAKE);
        final float gas = event.getAxisValue(MotionEvent.AXIS_GAS);

        // A hat axis at exactly 0 falls back to the event's primary X or Y, so a stick can drive
        // the d-pad too.
        float fHatX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
        if( fHatX == 0 ) {
            fHatX = event.getX();
        }

        float fHatY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
        if( fHatY == 0 ) {
            fHatY = event.getY();
        }

        if( brake > 0 || gas > 0 )
        {
            bHandleHat = true;
        }
        else
        {
            // A horizontal press is reported without looking at the vertical axis
            if( Float.compare(fHatX, 1.0f) == 0 || fHatX >= (1.0f-JOYSTICK_DEAD_ZONE) ) {
                // An X value at or above 0.85 presses RIGHT and returns at once, so the Y axis of
                // this event is not read. A LEFT bit set earlier stays set until X comes back
                // inside the dead zone.
                onMotionKeyDown( playerNumber, KeyEvent.KEYCODE_DPAD_RIGHT, id );
                return true;
            }
            else if( Float.compare(fHatX, -1.0f) == 0 || fHatX <= (-1.0f+JOYSTICK_DEAD_ZONE) ) {
                onMotionKeyDown( playerNumber, KeyEvent.KEYCODE_DPAD_LEFT, id );
                return true;
            }
            else if( Float.compare(fHatX, 0.0f) == 0 || (fHatX >= -JOYSTICK_DEAD_ZONE) && (fHatX <= JOYSTICK_DEAD_ZONE) ) {
                // X inside ±0.15 releases both horizontal directions. For example, X = 0.5 matches
                // no branch here and leaves the bits unchanged.
                onMotionKeyUp( playerNumber, KeyEvent.KEYCODE_DPAD_LEFT, id );
                onMotionKeyUp( playerNumber, KeyEvent.KEYCODE_DPAD_RIGHT, id );
            }

            // Positive Y is down, so Y = 0.9 presses DOWN and marks the event handled.
            if( Float.compare(fHatY, 1.0f) == 0 || fHatY >= (1.0f-JOYSTICK_DEAD_ZONE) ) {
                onMotionKeyDown( playerNumber, KeyEvent.KEYCODE_DPAD_DOWN, id );
                bHandleHat = true;
            }
            else if( Float.compare(fHatY, -1.0f) == 0 || fHatY <= (-1.0f+JOYSTICK_DEAD_ZONE) ) {
                onMotionKeyDown( playerNumber, KeyEvent.KEYCODE_DPAD_UP, id );
                bHandleHat = true;
            }
            // This is a separate test rather than an else, and centred Y releases both vertical
            // directions.
            if( Float.compare(fHatY, 0.0f) == 0 || (fHatY >= -JOYSTICK_DEAD_ZONE) && (fHatY <= JOYSTICK_DEAD_ZONE) ) {
                onMotionKeyUp( playerNumber, KeyEvent.KEYCODE_DPAD_UP, id );
                onMotionKeyUp( playerNumber, KeyEvent.KEYCODE_DPAD_DOWN, id );
            }
        }
        // Returns true for trigger input or a vertical press. Centring and partial deflection
        // return false. A horizontal press has already returned true above.
        return bHandleHat;
    }

    /**
     * Receives the player number and the full mask of held buttons, not the single button that
     * changed.
     */
    private static native void NativeOnGamepadUpdate( int playerNum, int flags );
    private static native void NativeOnKey( boolean bDown, int keycode );
    private static native void NativeOnTouch( int x, int y, float posx, float posy);
}
