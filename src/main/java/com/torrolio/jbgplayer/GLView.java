/*
 * Sets up an OpenGL ES 2.0 surface. On the GL thread, its renderer first reports the GL strings
 * and the maximum texture size to Platform, then creates the native surface at the stage size, and
 * after that forwards each size change and each frame to native code. RendererInitComplete turns
 * true only after both of those first steps return. For keyboard input, the multi-line flag fixes
 * the input type when a connection is created, while commitText reads the flag afresh on each
 * commit.
 */
package com.torrolio.jbgplayer;

import android.app.Application;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.text.InputType;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The engine's GL surface. Its renderer reports the GL strings to Platform and drives the engine;
 * it is also the text editor that the virtual keyboard types into, each character going to
 * MainActivity.onChar.
 */
public class GLView extends GLSurfaceView {
	private static final String LOG_TAG = "GLView";

	private final MainActivity mActivity;
	private final int iStageWidth;
	private final int iStageHeight;
	/**
	 * Set last in onSurfaceCreated, so a true value means Platform has the GL details and the
	 * native surface exists.
	 */
	private boolean bRendererInitComplete = false;
	private boolean bMultiline = false;
	final Renderer mRenderer = new Renderer() {
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			int[] maxTextureSize = new int[1];
			// The one-element array is the out parameter that receives the maximum texture size.
			gl.glGetIntegerv(GL10.GL_MAX_TEXTURE_SIZE, maxTextureSize, 0);
			Platform.setRendererInformation(gl.glGetString(GL10.GL_VENDOR), gl.glGetString(GL10.GL_RENDERER),
					gl.glGetString(GL10.GL_VERSION), gl.glGetString(GL10.GL_EXTENSIONS),
					gl.glGetString(GLES20.GL_SHADING_LANGUAGE_VERSION), maxTextureSize[0]);
			NativeOnSurfaceCreated(iStageWidth, iStageHeight);
			bRendererInitComplete = true;
		}

		public void onSurfaceChanged(GL10 gl, int width, int height) {
			NativeOnSurfaceChanged(width, height);
		}

		public void onDrawFrame(GL10 gl) {
			NativeOnDrawFrame();
		}
	};

	public GLView(Application application, MainActivity activity, int stageWidth, int stageHeight) {
		super(application);
		mActivity = activity;
		iStageWidth = stageWidth;
		iStageHeight = stageHeight;
		// Asks for an ES 2 context, matching the GLES20 shading-language query made in
		// onSurfaceCreated.
		setEGLContextClientVersion(2);
		setRenderer(mRenderer);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	public boolean RendererInitComplete() {
		return bRendererInitComplete;
	}

	public void setMultilineTextfieldMode(boolean multiline) {
		bMultiline = multiline;
	}

	@Override
	public boolean onCheckIsTextEditor() {
		return true;
	}

	/**
	 * A single-line field drops typed line breaks and sends one when the keyboard's Done is
	 * pressed; a multi-line field sends them as typed.
	 */
	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		outAttrs.inputType = InputType.TYPE_CLASS_TEXT | (bMultiline ? InputType.TYPE_TEXT_FLAG_MULTI_LINE : 0);
		outAttrs.imeOptions = EditorInfo.IME_FLAG_NO_EXTRACT_UI | (bMultiline ? EditorInfo.IME_ACTION_NONE : EditorInfo.IME_ACTION_DONE);
		return new BaseInputConnection(this, false) {
			@Override
			public boolean commitText(CharSequence text, int newCursorPosition) {
				for (int i = 0; i < text.length(); i++) {
					char c = text.charAt(i);
					// In a single-line field a typed line break is dropped; Done then sends the
					// newline through performEditorAction.
					if (bMultiline || c != '\n') {
						mActivity.onChar(c);
					}
				}
				return true;
			}

			@Override
			public boolean deleteSurroundingText(int beforeLength, int afterLength) {
				// Each character deleted before the cursor becomes one backspace, so beforeLength
				// 3 sends three '\b'; afterLength is ignored.
				for (int i = 0; i < beforeLength; i++) {
					mActivity.onChar('\b');
				}
				return true;
			}

			@Override
			public boolean performEditorAction(int editorAction) {
				// Any editor action sends a newline, whatever action code the keyboard passes.
				mActivity.onChar('\n');
				return true;
			}
		};
	}

	private static native void NativeOnSurfaceCreated(int stageWidth, int stageHeight);
	private static native void NativeOnSurfaceChanged(int width, int height);
	private static native void NativeOnDrawFrame();
}
