/*
 * Walks the user through a queue of option dialogs one at a time, then runs the completion
 * callback once the queue is empty. The constructor queues the steps and calls advance().
 * advance() dismisses the current dialog, takes the next step, builds a fresh Dialog for it and
 * lets the step fill in the title and content before showing it. Each step's buttons, and
 * cancelling its dialog, call advance() again, so control keeps coming back to it until poll()
 * finds nothing. The capability step stores the chosen level in FatApp.gCapabilityInt before
 * moving on.
 */
package com.welletec.android.library;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.LinkedList;

public class LaunchOptions
{
    /**
     * Holds the steps still to show, in order. advance() removes one per call, so each queued step
     * runs at most once.
     */
    private LinkedList<Runnable> mQueue;
    /**
     * The dialog of the step currently on screen, or null between steps. Steps write into it, so
     * advance() must create it before a step runs.
     */
    private Dialog mDialog;
    private final Runnable mCompletionRunnable;
    private final Context mContext;

    public LaunchOptions(Context context, Runnable completionRunnable)
    {
        mContext = context;
        mCompletionRunnable = completionRunnable;

        mQueue = new LinkedList<>();
        // Only the capability step is queued. Each step calls advance() from one of its buttons,
        // and cancelling its dialog does the same.
        mQueue.add(mCapabilityRunnable);

        advance();
    }

    /**
     * Dismissing before polling keeps at most one dialog live. Example: with one queued step, the
     * first call shows it. Its button calls advance() again, which dismisses it, finds the queue
     * empty and runs the completion callback.
     */
    private void advance()
    {
        if(mDialog!=null)
        {
            mDialog.dismiss();
            mDialog = null;
        }

        Runnable nextRunnable = mQueue.poll();

        if(nextRunnable!=null)
        {
            // A new Dialog is made for each step, and the step runs before show() so its title and
            // content are in place when it appears.
            mDialog = new Dialog(mContext);
            // Back or a tap outside moves on as a button does.
            mDialog.setOnCancelListener(dialog -> advance());
            nextRunnable.run();
            mDialog.show();
        }
        else
        {
            mCompletionRunnable.run();
        }
    }

    /**
     * Offers three levels. Poor, OK and Good store 0, 1 and 2 in FatApp.gCapabilityInt before
     * advancing, so the value is set before the completion callback can run.
     */
    private Runnable mCapabilityRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Device capability");

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(mContext);
            tv.setText("No capability test yet, please choose...");
            // TextView.setWidth takes pixels, so the text gets a fixed 500-pixel width, with
            // bottom padding separating it from the buttons.
            tv.setWidth(500);
            tv.setPadding(4,0,4,10);
            layout.addView(tv);

            Button btn = new Button(mContext);
            btn.setText("Poor");
            btn.setOnClickListener(v -> {FatApp.gCapabilityInt = 0; advance();});
            layout.addView(btn);

            btn = new Button(mContext);
            btn.setText("OK");
            btn.setOnClickListener(v -> {FatApp.gCapabilityInt = 1; advance();});
            layout.addView(btn);

            btn = new Button(mContext);
            btn.setText("Good");
            btn.setOnClickListener(v -> {FatApp.gCapabilityInt = 2; advance();});
            layout.addView(btn);

            mDialog.setContentView(layout);
        }
    };

    /**
     * A step that only informs: its single button advances without recording any choice.
     */
    private Runnable mSoundRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Sound Options");

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(mContext);
            tv.setText("Sounds were usually played with OpenSL. Currently only AudioTrack is available");
            tv.setWidth(500);
            tv.setPadding(4,0,4,10);
            layout.addView(tv);

            Button btn = new Button(mContext);
            btn.setText("AudioTrack");
            btn.setOnClickListener(v -> advance());
            layout.addView(btn);

            mDialog.setContentView(layout);
        }
    };

    /**
     * A step that only informs, like the sound step: its single button advances without recording
     * a choice.
     */
    private Runnable mMusicRunnable = new Runnable()
    {
        @Override
        public void run()
        {
            mDialog.setTitle("Music Options");

            LinearLayout layout = new LinearLayout(mContext);
            layout.setOrientation(LinearLayout.VERTICAL);

            TextView tv = new TextView(mContext);
            tv.setText("The experimental Open SL music has been removed. MediaPlayer remains available");
            tv.setWidth(500);
            tv.setPadding(4,0,4,10);
            layout.addView(tv);

            Button btn = new Button(mContext);
            btn.setText("MediaPlayer");
            btn.setOnClickListener(v -> advance());
            layout.addView(btn);

            mDialog.setContentView(layout);
        }
    };


}
