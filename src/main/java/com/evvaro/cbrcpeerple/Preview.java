/*
 * Ties the camera's lifecycle to the surface. surfaceCreated picks and opens a camera and starts
 * the preview with this as its frame callback. onPreviewFrame passes each frame with its size to
 * ProcessImageAndDrawResults.processFrame. surfaceDestroyed or a failure while opening releases
 * the camera, and mCamera is null whenever no camera is held.
 */
package com.evvaro.cbrcpeerple;

import android.content.Context;
import android.hardware.Camera;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

/**
 * The camera's preview. It opens the front camera (the first one when there is none) once its
 * surface exists and hands every frame to ProcessImageAndDrawResults.
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback {

    ProcessImageAndDrawResults mDraw;
    Camera mCamera;

    public Preview(Context context, ProcessImageAndDrawResults draw) {
        super(context);
        mDraw = draw;
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Stays 0 when no camera faces front; with several front cameras, the last one in the loop
        // wins.
        int cameraId = 0;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
            }
        }
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(holder);
            mCamera.setPreviewCallback(this);
            mCamera.startPreview();
        } catch (IOException | RuntimeException e) {
            Log.d("RESULT", "No camera: " + e);
            releaseCallbacks();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        releaseCallbacks();
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        // The size is read from the camera on each frame, so the tracker gets the dimensions the
        // bytes were captured at.
        Camera.Size size = camera.getParameters().getPreviewSize();
        mDraw.processFrame(data, size.width, size.height);
    }

    /** Stops handing on frames and releases the camera. */
    public void releaseCallbacks() {
        if (mCamera != null) {
            // Clearing the callback before stopping keeps frames from arriving for a released
            // camera; the null check makes a second call harmless.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }
}
