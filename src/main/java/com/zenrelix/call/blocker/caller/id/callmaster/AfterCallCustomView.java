/*
 * Builds the panel shown after a call and keeps it in step with the stored contact settings.
 * getRootView picks one of three layouts: a placeholder, a recorded-call menu with play, delete
 * and share, or a not-recorded menu with three blocking-category toggles. Both real menus also
 * carry block and whitelist buttons, which start disabled while a thread is started with an
 * AfterCallViewRunner for this view. loadContactSettings resolves the last call's number and its
 * ContactSettings row, posts an AfterCallViewCloser to the main thread, then polls for the call's
 * timestamp. updateBlockWhitelistViews swaps in the live buttons, and the click listeners save
 * changes through background tasks.
 */
package com.zenrelix.call.blocker.caller.id.callmaster;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calldorado.ui.views.custom.CalldoradoCustomView;
import com.zenrelix.call.blocker.caller.id.callmaster.block.BlockSettings;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.ContactSettings;

import app.audio2.AfterCallViewCloser;
import app.audio2.AfterCallViewRunner;
import app.calllog.BlockListUpdater;
import app.calllog.CallHistoryUpdater;

import java.util.List;

import com.orm.SugarRecord;

import timber.log.Timber;

import app.callrecorder.AppExecutors;
import app.callrecorder.CallUtils;
import app.callrecorder.ShareRecordingTask;
import app.callrecorder.StorageCleaner;

/**
 * Also receives the share intent built by ShareRecordingTask, through onShareIntentCreated.
 */
public class AfterCallCustomView extends CalldoradoCustomView implements
        ShareRecordingTask.OnShareIntentListener
{

    public static final String TAG = AfterCallCustomView.class.getCanonicalName();
    /**
     * Views of the not-recorded layout; they stay null when the recorded or placeholder layout is
     * inflated.
     */
    public LinearLayout llRecToggle;
    public ImageView btnUnknownTick;
    public RelativeLayout unknownCalls;
    public RelativeLayout spamCalls;
    public RelativeLayout internationalCalls;
    public ImageView btnInternationalTick;
    public ImageView btnSpamTick;
    private CheckBox m_recEnabled;


    // delete, play, share
    public LinearLayout m_delete = null;
    /**
     * Bound only in the recorded layout and null otherwise.
     */
    public LinearLayout m_play = null;
    public LinearLayout m_share = null;

    /**
     * Block button and its greyed placeholder: getRecDataAndContactSettings shows the placeholder,
     * and updateBlockWhitelistViews swaps in the live button.
     */
    public LinearLayout m_block_unblock = null;
    public RelativeLayout m_block_unblock_disabled = null;
    public ImageView m_block_unblock_image = null;
    public TextView m_block_unblock_text = null;

    /**
     * Whitelist button pair, switched the same way as the block pair.
     */
    public LinearLayout m_whitelist = null;
    public RelativeLayout m_whitelist_disabled = null;
    public ImageView m_whitelist_image = null;
    public TextView m_whitelist_text = null;

    /**
     * Inflated in getRootView; its parent is used to find the hosting Activity.
     */
    private RelativeLayout root;

    private final LayoutInflater mInflater;
    private Context context;
    private String fileName;

    /**
     * Last call number after sanitizing and conversion to international form, used as the key for
     * ContactSettings and the block list; null when none is found or loading failed.
     */
    private String m_phone;
    /**
     * Call-log timestamp of the last call. It stays 0 until polling finds it, and Delete and Share
     * skip their work while it is not positive. It is volatile because the polling loop writes it
     * while the click listeners read it, and these may run on separate threads.
     */
    private volatile long timestamp;
    /**
     * Number exactly as getLastCallNumber returned it, used to look the call up in
     * getLastCallInfo.
     */
    private String m_phone_copy;

    /**
     * True selects the placeholder layout, which binds no buttons and starts no loading.
     */
    private boolean mDummy = false;
    /**
     * Both flags default to false, which is what the buttons show when no ContactSettings row
     * matches.
     */
    private boolean contactBlocked = false;
    private boolean contactInWhitelist = false;

    /**
     * Posts work onto the main thread from code running elsewhere.
     */
    public Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Opens MainActivity with an extra that asks it to play the recording.
     */
    public OnClickListener PlayAction = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null)
            {
                return;
            }

            Intent i = new Intent(activity, MainActivity.class);
            i.putExtra("PLAY_RECORDING_FROM_TOP", true);
            // CLEAR_TOP brings an existing MainActivity in the task forward and closes the
            // activities above it, instead of stacking a new copy.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            activity.startActivity(i);
        }
    };

    /**
     * Removes the call's history entry when the timestamp is known, then closes the hosting
     * Activity either way.
     */
    public OnClickListener DeleteAction = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null)
            {
                return;
            }

            if (AfterCallCustomView.this.timestamp > 0)
            {
                // Runs on the executor, with timestamp and fileName identifying the entry.
                // Example: a tap before polling has found the call (timestamp 0) skips this step
                // and only closes the screen.
                AppExecutors.execute(new CallHistoryUpdater(activity, AfterCallCustomView.this.timestamp, AfterCallCustomView.this.fileName, TAG));
            }

            activity.finish();
        }
    };

    /**
     * Shares the recording through ShareRecordingTask; the task's result comes back in
     * onShareIntentCreated.
     */
    public OnClickListener ShareAction = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            Activity activity = getActivity((View) root.getParent());
            if (activity == null)
            {
                return;
            }

            // Needs both a number and a found timestamp, so a tap before loading finishes does
            // nothing.
            if (TextUtils.isEmpty(m_phone))
            {
                return;
            }

            if (AfterCallCustomView.this.timestamp <= 0)
            {
                return;
            }

            ShareRecordingTask task = new ShareRecordingTask(activity, AfterCallCustomView.this, AfterCallCustomView.this.fileName,
                    m_phone, AfterCallCustomView.this.timestamp);

            task.execute((Void)null, (Void)null);
        }
    };


    /**
     * Flips the blocked flag, redraws the button at once, then writes the new state for m_phone on
     * the executor. It is attached only when m_phone is non-empty.
     */
    public OnClickListener BlockUnblockAction = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                contactBlocked = !contactBlocked;
                setBlockUnblockIconAndText();
                AppExecutors.execute(new BlockListUpdater(context, m_phone, contactBlocked, TAG));
            }
            catch (Exception ex)
            {
                Timber.e(ex);
            }
        }
    };

    public OnClickListener WhitelistAction = new OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            try
            {
                contactInWhitelist = !contactInWhitelist;
                setWhitelistIconAndText();
                // The flag follows TAG here, the reverse of the block call, which selects a
                // different BlockListUpdater constructor.
                AppExecutors.execute(new BlockListUpdater(context, m_phone, TAG, contactInWhitelist));
            }
            catch (Exception ex)
            {
                Timber.e(ex);
            }
        }
    };

    /**
     * Inverts the stored spam-blocking setting and shows red for enabled and grey for disabled,
     * matching how getRootView first draws the tick.
     */
    public OnClickListener spamCallsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean currentCheckState = BlockSettings.isSpamBlockingEnabled(v.getContext());
            if (currentCheckState)
            {
                btnSpamTick.setImageResource(R.drawable.tick_grey);
                BlockSettings.setSpamBlockingEnabled(v.getContext(), false);
            } else
            {
                btnSpamTick.setImageResource(R.drawable.tick_red);
                BlockSettings.setSpamBlockingEnabled(v.getContext(), true);
            }
        }
    };

    /**
     * Same toggle as spamCallsClick, for blocking unknown callers.
     */
    public OnClickListener unknownCallsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean currentCheckState = BlockSettings.isUnknownBlockingEnabled(v.getContext());
            if (currentCheckState)
            {
                btnUnknownTick.setImageResource(R.drawable.tick_grey);
                BlockSettings.setUnknownBlockingEnabled(v.getContext(), false);
            } else
            {
                btnUnknownTick.setImageResource(R.drawable.tick_red);
                BlockSettings.setUnknownBlockingEnabled(v.getContext(), true);
            }
        }
    };

    /**
     * Same toggle again, for blocking international calls.
     */
    public OnClickListener internationalCallsClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            boolean currentCheckState = BlockSettings.isInternationalBlockingEnabled(v.getContext());
            if (currentCheckState)
            {
                btnInternationalTick.setImageResource(R.drawable.tick_grey);
                BlockSettings.setInternationalBlockingEnabled(v.getContext(), false);
            } else
            {
                btnInternationalTick.setImageResource(R.drawable.tick_red);
                BlockSettings.setInternationalBlockingEnabled(v.getContext(), true);
            }
        }
    };

    /**
     * First Activity found by getActivity, kept for later calls.
     */
    private Activity mActivity = null;

    /**
     * context is kept for the number and database lookups; fileName names the recording that
     * getRootView checks.
     */
    public AfterCallCustomView(Context context, String fileName, boolean dummyLayout)
    {
        super(context);
        this.context = context;
        this.fileName = fileName;
        mDummy = dummyLayout;
        mInflater = (LayoutInflater)context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sleeps for up to about six seconds in total, so it must not run on the main thread. It loads
     * the contact's flags first, posts the view update, and only then polls for the timestamp, so
     * the buttons can enable without waiting on the poll.
     */
    public void loadContactSettings()
    {
        try
        {
            m_phone = CallUtils.getLastCallNumber(this.context);
            if (m_phone != null)
            {
                // Keeps the raw number before normalization for the call-info lookup below.
                m_phone_copy = new String(m_phone);
                m_phone = CallUtils.sanitizeNumber(m_phone);
                m_phone = CallUtils.getInternationalNumber(this.context, m_phone);

                // Only the first matching row is used; when none matches, both flags keep their
                // false defaults.
                List<ContactSettings> list = SugarRecord.find(ContactSettings.class, "phone_number = ?", m_phone);
                ContactSettings contactSettings = null;
                if (list != null && list.size() != 0)
                {
                    contactSettings = list.get(0);
                }

                if (contactSettings != null)
                {
                    contactBlocked = contactSettings.isBlocked();
                    contactInWhitelist = contactSettings.isInWhitelist();
                }
            }
        }
        catch (Exception ex)
        {
            // On any failure the number is cleared, so updateBlockWhitelistViews leaves the
            // buttons without click listeners.
            m_phone = null;
            Timber.e(ex);
        }

        // show the loaded settings and enable the buttons on the UI thread
        mainHandler.post(new AfterCallViewCloser(this));

        timestamp = 0;
        int pause = 0;
        // Polls once a second, at most six times, and stops as soon as a positive timestamp
        // appears. Example: if the call-log entry shows up after two seconds, the loop exits with
        // pause at 2.
        while (timestamp <= 0 && pause < 6)
        {
            try
            {
                Thread.sleep(1000);
            }
            catch (InterruptedException e)
            {
                // An interrupt only cuts the current sleep short; the loop keeps counting its
                // tries.
                e.printStackTrace();
            }
            timestamp = CallUtils.getLastCallInfo(this.context, m_phone_copy).getTimestamp();
            pause++;
        }
    }

    /**
     * Must run on the main thread after getRootView has bound the non-placeholder views, since it
     * touches them directly. It redraws both buttons from the loaded flags and replaces the
     * placeholders with the live buttons.
     */
    public void updateBlockWhitelistViews()
    {
        setBlockUnblockIconAndText();
        m_block_unblock_disabled.setVisibility(View.GONE);
        m_block_unblock.setVisibility(View.VISIBLE);
        // With no number the buttons become visible but taps do nothing.
        if (!TextUtils.isEmpty(m_phone))
        {
            m_block_unblock.setOnClickListener(BlockUnblockAction);
        }

        setWhitelistIconAndText();
        m_whitelist_disabled.setVisibility(View.GONE);
        m_whitelist.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(m_phone))
        {
            m_whitelist.setOnClickListener(WhitelistAction);
        }
    }

    /**
     * Shows the disabled placeholders, then starts a new thread running an AfterCallViewRunner for
     * this view.
     */
    private void getRecDataAndContactSettings()
    {
        m_block_unblock.setVisibility(View.GONE);
        m_block_unblock_disabled.setVisibility(RelativeLayout.VISIBLE);
        m_whitelist.setVisibility(View.GONE);
        m_whitelist_disabled.setVisibility(RelativeLayout.VISIBLE);

        try
        {
            Thread dataGrabber = new Thread(new AfterCallViewRunner(this));
            dataGrabber.start();
        }
        catch (OutOfMemoryError e)
        {
            // If creating the thread fails with OutOfMemoryError, the error is logged and the
            // placeholders stay.
            Timber.e(e);
        }
    }

    /**
     * The lifecycle callbacks required by the base view only log, or do nothing.
     */
    @Override
    public void executeOnDestroy()
    {

    }

    @Override
    public void executeOnPause()
    {
        Timber.d("excuteOnPause()");
    }

    @Override
    public void executeOnResume()
    {
        Timber.d("excuteOnResume()");
    }

    @Override
    public void executeOnStop()
    {
        Timber.d("excuteOnStop()");
    }

    /**
     * Walks the ContextWrapper chain from the view's context through getBaseContext until it meets
     * an Activity. Example: a theme wrapper around an Activity is unwrapped once, and the Activity
     * is stored in mActivity. A null view, or a chain that ends in a context that is not a
     * wrapper, gives null.
     */
    public Activity getActivity(View view)
    {
        // Once an Activity is stored, the argument is ignored.
        if (mActivity != null)
        {
            return mActivity;
        }

        if (view != null)
        {
            Context context = view.getContext();
            while (context instanceof ContextWrapper)
            {
                if (context instanceof Activity)
                {
                    mActivity = (Activity)context;
                    return mActivity;
                }

                context = ((ContextWrapper)context).getBaseContext();
            }
        }

        return null;
    }

    /**
     * Inflates into the base view's relative group and returns root. Any exception is logged, and
     * root is returned in whatever state it reached, possibly null.
     */
    @Override
    public View getRootView()
    {
        Timber.d("getRootView()");

        try
        {
            if (mDummy)
            {
                root = (RelativeLayout) mInflater.inflate(R.layout.dummy_new, getRelativeViewGroup());
            }
            else
            {
                // A non-empty recording file selects the menu with play, delete and share;
                // otherwise the menu with the three blocking toggles is used.
                boolean fileRecorded = StorageCleaner.isNonEmptyFile(fileName);

                if (fileRecorded)
                {
                    root = (RelativeLayout) mInflater.inflate(R.layout.after_call_menu_recorded,
                            getRelativeViewGroup());

                    m_delete = root.findViewById(R.id.delete_layout);
                    m_play = root.findViewById(R.id.play_layout);
                    m_share = root.findViewById(R.id.share_layout);
                    m_play.setOnClickListener(PlayAction);
                    m_delete.setOnClickListener(DeleteAction);
                    m_share.setOnClickListener(ShareAction);
                } else
                {
                    Timber.d("file not recorded!");
                    // no recorded file

                    root = (RelativeLayout) mInflater.inflate(R.layout.after_call_menu_not_recorded,
                            getRelativeViewGroup());
                    btnSpamTick = root.findViewById(R.id.btn_spam_tick);
                    btnUnknownTick = root.findViewById(R.id.btn_unknown_tick);
                    btnInternationalTick = root.findViewById(R.id.btn_international_tick);

                    boolean spamCheckState = BlockSettings.isSpamBlockingEnabled(root.getContext());
                    boolean unknownCheckState = BlockSettings.isUnknownBlockingEnabled(root.getContext());
                    boolean internationalCheckState = BlockSettings.isInternationalBlockingEnabled(root.getContext());

                    // Red marks an enabled setting and grey a disabled one, the same rule the
                    // toggle listeners use.
                    btnSpamTick.setImageResource(spamCheckState ? R.drawable.tick_red : R.drawable.tick_grey);
                    btnUnknownTick.setImageResource(unknownCheckState ? R.drawable.tick_red : R.drawable.tick_grey);
                    btnInternationalTick.setImageResource(internationalCheckState ? R.drawable.tick_red : R.drawable.tick_grey);

                    spamCalls = root.findViewById(R.id.spam_layout);
                    spamCalls.setOnClickListener(spamCallsClick);
                    unknownCalls = root.findViewById(R.id.unknown_layout);
                    unknownCalls.setOnClickListener(unknownCallsClick);
                    internationalCalls = root.findViewById(R.id.international_layout);
                    internationalCalls.setOnClickListener(internationalCallsClick);
                }

                // Both real layouts carry the block and whitelist views, so these are bound in
                // either case.
                m_block_unblock = root.findViewById(R.id.block_unblock_layout);
                m_block_unblock_disabled = root.findViewById(R.id.block_unblock_layout_disabled);
                m_block_unblock_image = root.findViewById(R.id.block_unblock_image);
                m_block_unblock_text = root.findViewById(R.id.block_unblock_text);

                m_whitelist = root.findViewById(R.id.whitelist_layout);
                m_whitelist_disabled = root.findViewById(R.id.whitelist_layout_disabled);
                m_whitelist_image = root.findViewById(R.id.whitelist_image);
                m_whitelist_text = root.findViewById(R.id.whitelist_text);

                // Must come after the views above are bound, since it hides and shows them.
                getRecDataAndContactSettings();
            }
        }
        catch (Exception ex)
        {
            Timber.e(ex);
        }

        return root;
    }

    /**
     * The button offers the opposite action: a blocked contact shows unblock, any other shows
     * block.
     */
    private void setBlockUnblockIconAndText()
    {
        if (contactBlocked)
        {
            m_block_unblock_image.setImageResource(R.drawable.unblock);
            m_block_unblock_text.setText(R.string.action_unblock);
        }
        else
        {
            m_block_unblock_image.setImageResource(R.drawable.block);
            m_block_unblock_text.setText(R.string.action_block);
        }

    }

    /**
     * A whitelisted contact shows the in-whitelist icon and text; any other shows the
     * add-to-whitelist ones.
     */
    private void setWhitelistIconAndText()
    {
        if (contactInWhitelist)
        {
            m_whitelist_image.setImageResource(R.drawable.in_whitelist);
            m_whitelist_text.setText(R.string.action_in_whitelist);
        }
        else
        {
            m_whitelist_image.setImageResource(R.drawable.to_whitelist);
            m_whitelist_text.setText(R.string.action_to_whitelist);
        }

    }

    /**
     * Callback from ShareRecordingTask; a null intent or a missing Activity ends it without any
     * action.
     */
    @Override
    public void onShareIntentCreated(Intent intent)
    {
        Activity activity = getActivity((View) root.getParent());
        if (activity == null)
        {
            return;
        }

        if (intent != null)
        {
            try
            {
                // Opens a chooser with an empty title; if no app can handle it, the exception is
                // logged.
                activity.startActivity(Intent.createChooser(intent, ""));
            }
            catch (ActivityNotFoundException ex)
            {
                Timber.e(ex);
            }
        }
    }

    }
