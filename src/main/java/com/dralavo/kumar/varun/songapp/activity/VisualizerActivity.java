/*
 * Captures the output mix waveform and draws it full screen. The Visualizer listener hands each
 * capture to WaveformView, which copies the data and redraws. The visualizer is released in
 * onDestroy.
 */
package com.dralavo.kumar.varun.songapp.activity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.audiofx.Visualizer;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

/**
 * Draws the waveform of the audio that is playing (the output mix, session 0).
 */
public class VisualizerActivity extends AppCompatActivity {
    Visualizer visualizer;
    WaveformView waveformView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        waveformView = new WaveformView(this);
        setContentView(waveformView);
        visualizer = new Visualizer(0);
        // 512 samples per capture, so each draw has 511 line segments.
        visualizer.setCaptureSize(512);
        // The rate is half of Visualizer.getMaxCaptureRate, in milliHertz. The flags true and
        // false ask for the waveform only, so onFftDataCapture is not called.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer v, byte[] waveform, int samplingRate) {
                waveformView.update(waveform);
            }

            @Override
            public void onFftDataCapture(Visualizer v, byte[] fft, int samplingRate) {
            }
        }, Visualizer.getMaxCaptureRate() / 2, true, false);
        // Capture starts only once the visualizer is enabled, after the listener is in place.
        visualizer.setEnabled(true);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the native visualizer when the screen is destroyed.
        visualizer.release();
    }

    /**
     * A line through the samples of the last captured waveform (unsigned 8-bit, 128 is silence).
     */
    static class WaveformView extends View {
        byte[] waveform;
        private final Paint paint = new Paint();

        WaveformView(Context context) {
            super(context);
            setBackgroundColor(Color.BLACK);
            paint.setColor(Color.rgb(0, 172, 193));
            paint.setStrokeWidth(3f);
        }

        void update(byte[] bytes) {
            // The captured array is copied because its data is only valid during the capture
            // callback.
            waveform = bytes.clone();
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Fewer than two samples give no segment to draw.
            if (waveform == null || waveform.length < 2) {
                return;
            }
            // Four floats per segment (x0, y0, x1, y1): 512 samples give 511 segments and 2044
            // floats.
            float[] points = new float[(waveform.length - 1) * 4];
            for (int i = 0; i < waveform.length - 1; i++) {
                points[i * 4] = getWidth() * i / (float) (waveform.length - 1);
                points[i * 4 + 1] = y(waveform[i]);
                points[i * 4 + 2] = getWidth() * (i + 1) / (float) (waveform.length - 1);
                points[i * 4 + 3] = y(waveform[i + 1]);
            }
            canvas.drawLines(points, paint);
        }

        private float y(byte sample) {
            // The unsigned sample minus 128 is scaled so that 128 sits at mid-height. With a
            // height of 200, a sample of 255 maps to about 0.8 and a sample of 0 maps to 200.
            return getHeight() / 2f - ((sample & 0xFF) - 128) * (getHeight() / 2f) / 128f;
        }
    }
}
