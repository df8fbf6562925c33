/*
 * Shows a draggable floating record button in a system overlay window and starts call recording
 * when it is tapped. One shared instance comes from getInstance. show builds the view through
 * createView in AsyncTask's background step and attaches it to the WindowManager in the
 * post-execute step, at the saved position or a default one. The touch listener moves the window
 * while it is dragged and saves the last position on release. widgetLayout, windowManager and
 * layoutParams are shared by createView, show, the touch listener and removeWidget, so
 * layoutParams exists only after show has attached a view.
 */
package app.audio2;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import app.audio.PreferenceStore;
import app.logging.Logger;
import com.zenrelix.call.blocker.caller.id.callmaster.CallBroadcastReceiver;
import com.zenrelix.call.blocker.caller.id.callmaster.R;

public class RecordWidget {

    @SuppressLint("StaticFieldLeak")
    public static RecordWidget instance;
    public ImageButton widgetButton;
    public WindowManager windowManager;
    public WindowManager.LayoutParams layoutParams;
    public RelativeLayout widgetLayout;

    /**
     * Hold the window position from the latest drag move. The value (0, 0) means no move has
     * happened since the last release.
     */
    public int lastX = 0;
    public int lastY = 0;
    public View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            v.getId();
            try {
                Context context = v.getContext();
                // Recording starts only when a call handler exists and recording has not already
                // begun. The button animation is started before recording.
                if (CallBroadcastReceiver.getCallHandler(context) != null) {
                    CallBroadcastReceiver.getCallHandler(context);
                    if (!CallStateListener.recordingStarted) {
                        // Any failure here, such as the drawable not being an AnimationDrawable,
                        // is caught and logged below.
                        AnimationDrawable anim = (AnimationDrawable) widgetButton.getDrawable();
                        anim.start();
                        CallBroadcastReceiver.getCallHandler(context).startRecording();
                    }
                }

            } catch (Exception e) {
                Logger.logException(e);
            }

        }
    };

    public static RecordWidget getInstance() {
        if (instance == null) {
            instance = new RecordWidget();
        }
        return instance;
    }

    public final View createView(Context context) {
        View view = null;
        try {
            // A view left from an earlier show is detached first, so this instance keeps at most
            // one overlay.
            if (widgetLayout != null) {
                removeWidget();
            }
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            widgetLayout = (RelativeLayout) View.inflate(context, R.layout.rec_widget, null);
            widgetButton = widgetLayout.findViewById(R.id.widgetbutton);
            widgetButton.setOnClickListener(buttonClickListener);
            // The animated drawable is set unless a handler exists and recording has already
            // started. In that case the layout's own image is kept.
            if (CallBroadcastReceiver.getCallHandler(context) != null) {
                CallBroadcastReceiver.getCallHandler(context);
                if (!CallStateListener.recordingStarted) {
                    widgetButton.setImageResource(R.drawable.rec_animated);
                }
            } else {
                widgetButton.setImageResource(R.drawable.rec_animated);
            }
            // On press the listener records the window origin and the raw finger position. Moves
            // then shift the window by the finger's offset from that press.
            widgetLayout.setOnTouchListener(new View.OnTouchListener() {
                public int initialX;
                public int initialY;
                public float touchX;
                public float touchY;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            initialX = layoutParams.x;
                            initialY = layoutParams.y;
                            touchX = event.getRawX();
                            touchY = event.getRawY();
                            return true;
                        case MotionEvent.ACTION_UP:
                            // Saves only after a drag. A plain tap leaves the stored position
                            // untouched, and a drag that ends exactly at (0, 0) is not saved.
                            if (lastX != 0 || lastY != 0) {
                                PreferenceStore.getInstance().setWidgetX(lastX);
                                PreferenceStore.getInstance().setWidgetY(lastY);
                                lastX = 0;
                                lastY = 0;
                            }
                            return true;
                        case MotionEvent.ACTION_MOVE:
                            // For example, a window at x=200 pressed at rawX 500 and dragged to
                            // rawX 530 moves to x=230.
                            layoutParams.x = initialX + (int) (event.getRawX() - touchX);
                            layoutParams.y = initialY + (int) (event.getRawY() - touchY);
                            try {
                                windowManager.updateViewLayout(widgetLayout, layoutParams);
                            } catch (Exception e) {
                                Logger.logException(e);
                            }
                            lastX = layoutParams.x;
                            lastY = layoutParams.y;
                            return true;
                    }
                    // Other actions are not consumed.
                    return false;
                }
            });
            view = widgetLayout;
        } catch (Exception e) {
            Logger.logException(e);
        }
        return view;
    }

    /**
     * pendingResult is finished in the finally block, so the broadcast is released whether
     * createView succeeds or throws. This happens before the view is attached.
     */
    public void show(final Context context, final BroadcastReceiver.PendingResult pendingResult) {
        new AsyncTask<String, Integer, View>() {
            @Override
            public View doInBackground(String... params) {
                try {
                    return createView(context);
                } finally {
                    if (pendingResult != null) {
                        pendingResult.finish();
                    }
                }
            }

            @Override
            public void onPostExecute(View result) {
                if (result != null) {
                    try {
                        int layoutParamsType;
                        // Android O and later need TYPE_APPLICATION_OVERLAY, API 25 uses
                        // TYPE_PHONE, and earlier versions use TYPE_TOAST.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            layoutParamsType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
                        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N_MR1) {
                            layoutParamsType = WindowManager.LayoutParams.TYPE_PHONE;
                        } else {
                            layoutParamsType = WindowManager.LayoutParams.TYPE_TOAST;
                        }

                        layoutParams = new WindowManager.LayoutParams(
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                WindowManager.LayoutParams.WRAP_CONTENT,
                                layoutParamsType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                                PixelFormat.TRANSLUCENT);
                        int x = PreferenceStore.getInstance().getWidgetX();
                        int y = PreferenceStore.getInstance().getWidgetY();
                        // A stored x of 0 counts as no saved position, so the default (200, 400)
                        // is used and any saved y is ignored.
                        if (x != 0) {
                            layoutParams.gravity = 0;
                            layoutParams.x = x;
                            layoutParams.y = y;
                        } else {
                            layoutParams.gravity = 0;
                            layoutParams.x = 200;
                            layoutParams.y = 400;
                        }

                        // Adds the widgetLayout field, which is the same view createView returned
                        // as result.
                        windowManager.addView(widgetLayout, layoutParams);
                    } catch (Exception e) {
                        Logger.logException(e);
                    }
                }
            }
        }.execute();
    }

    /**
     * widgetLayout is cleared only when removal succeeds. After a failure the next createView
     * tries removing it again.
     */
    public void removeWidget() {
        Logger.debug("destory called");
        if (widgetLayout != null) {
            Logger.debug("view exists");
            try {
                windowManager.removeView(widgetLayout);
                widgetLayout = null;
            } catch (Exception e) {
                Logger.logException(e);
            }
        }
    }
}
