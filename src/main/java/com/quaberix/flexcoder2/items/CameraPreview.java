package com.quaberix.flexcoder2.items;

import android.content.Context;
import android.media.MediaRecorder;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

final class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	final VideoContainer owner;
	SurfaceHolder holder;
	MediaRecorder recorder;

	public CameraPreview(VideoContainer videoContainer, Context context, MediaRecorder mr) {
		super(context);
		this.owner = videoContainer;
		recorder = mr;

		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
		holder = getHolder();
		holder.addCallback(this);
		holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public final void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, set up the recorder and tell it where
		// to draw the preview.
		System.out.println("surfaceCreated");
		// A surface made again (the activity resumed) gets a fresh recorder, which records into
		// outputPath anew: the old one was released when the surface was destroyed.
		if (recorder == null)
			recorder = owner.recorder = new MediaRecorder();
		try {
			// MediaRecorder setters must run in this order: sources, output format, encoders and
			// file, preview, then prepare and start; reordering throws IllegalStateException.
			recorder.setVideoSource(MediaRecorder.VideoSource.DEFAULT);
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
			recorder.setVideoEncoder(MediaRecorder.VideoEncoder.MPEG_4_SP);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.DEFAULT);
			recorder.setOutputFile(VideoContainer.outputPath);
			recorder.setPreviewDisplay(holder.getSurface());
			recorder.prepare();
			recorder.start();
		} catch (Exception e) {
			e.printStackTrace();
			owner.fireEvent(EventList.onError);
		}
	}

	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		System.out.println("surfaceDestroyed");
		// The null check keeps a second destroy from touching a recorder that was already
		// released.
		if (recorder != null){
			recorder.release();
			recorder = null;
		}
	}

	@Override
	public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
}
