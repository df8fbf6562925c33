/*
 * Binds a cursor of call-history rows into a list where each row is either a date header or a call
 * entry, and drives the expanded options panel, the multi-select styling and an inline recording
 * player. bindView fills a row from the cursor and ends in bindExpandedState, which checks the
 * single expanded entry held by DialpadHolder and the selection list in DialpadItemRegistry to
 * decide the row's layout. Expanding goes through expandItem, which snapshots the previous entry
 * and posts a runnable that swaps the two 100 ms later. openPlayer marks the expanded entry as
 * having its player open, and bindPlayer fills the player views, starts the waveform load and
 * creates an AudioPlayer whose callbacks land in the MediaPlayer listener methods here. Playback
 * state is shared through adapter fields: timeUpdater samples the player position, waveformUpdater
 * redraws it, and DialpadTask fills waveformSamples from a worker thread.
 */
package com.zenrelix.call.blocker.caller.id.callmaster.dialpad;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Handler;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;
import androidx.fragment.app.FragmentActivity;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zenrelix.call.blocker.caller.id.callmaster.CallMasterApp;
import com.zenrelix.call.blocker.caller.id.callmaster.R;
import com.zenrelix.call.blocker.caller.id.callmaster.audioplayer.CustomWaveformSeekBar;
import com.zenrelix.call.blocker.caller.id.callmaster.dbmodel.CallHistory;

import app.ads.AdFlags;
import app.ads.InterstitialAdManager;
import app.audio2.AnalyticsLogger;
import audio.AudioPlayer;
import app.dialpad.ClearHolderRunnable;
import app.dialpad.ClearSelectionRunnable;
import app.dialpad.ContactNameCallback;
import app.dialpad.DialpadHolder;
import app.dialpad.DialpadItemRegistry;
import app.dialpad.ExpandEntryRunnable;
import app.dialpad.LoadEntryRunnable;
import app.dialpad.MediaMetadataCallable;
import app.dialpad.RefreshViewStateRunnable;
import app.dialpad.SwapStatesRunnable;
import app.dialpad.UpdateHolderRunnable;
import app.logging.Logger;
import app.premium.PremiumConfig;
import soundfile.SoundFile;
import app.tasks.TaskRunner;
import app.callrecorder.AppRater;
import app.callrecorder.CallUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.DialpadSlideAnimation;
import app.callrecorder.LocaleUtils;
import app.callrecorder.SlideAnimation;
import app.callrecorder.HeightAnimation;

import java.util.Locale;

/**
 * The adapter holds a single AudioPlayer in player, shared by every row. Live progress is drawn
 * only into the row that DialpadHolder reports as expanded.
 */
public class CallHistoryAdapter extends CursorAdapter implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnInfoListener, MediaPlayer.OnErrorListener,
        MediaPlayer.OnCompletionListener {

    /**
     * View type ids. They must stay within 0..getViewTypeCount()-1, because ListView uses them as
     * indexes into its recycled-view pools.
     */
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_NORMAL = 0;
    public LayoutInflater inflater;
    /**
     * The same listener is attached to every clickable control of a call row, and each control's
     * tag is the row's holder. The listener can therefore tell rows apart by tag and controls
     * apart by the view it receives.
     */
    public View.OnClickListener clickListener;
    public View.OnLongClickListener longClickListener;
    /**
     * One span instance, applied by bindView to a fresh SpannableString whenever a name contains
     * the search query.
     */
    public TextAppearanceSpan highlightSpan;
    /**
     * A null or empty value means no highlighting, because indexOfQuery then returns -1.
     */
    public String searchQuery;
    /**
     * The no-argument Handler binds to the looper of the thread that constructs the adapter. The
     * delayed row runnables and DialpadTask's results all run on that looper.
     */
    public Handler uiHandler = new Handler();
    /**
     * Null whenever no recording is loaded. preparePlayer and stopPlayback are the two places that
     * release it.
     */
    public AudioPlayer player = null;
    /**
     * Recording length in milliseconds, parsed by bindPlayer. It also serves as the seek bar
     * maximum and as the limit for fastForward, and loadMetadata resets it to 0.
     */
    public long duration;
    public Handler waveformHandler = new Handler();
    public Handler timeHandler = new Handler();
    /**
     * Last player position in ms, written by timeUpdater and read by waveformUpdater and by
     * bindExpandedState when a row is rebound.
     */
    public int currentPosition = 0;
    /**
     * currentSeconds is currentPosition in whole seconds, and lastSeconds is the second last
     * written to the time text. updateProgress compares the two so the text changes only once per
     * second.
     */
    public int currentSeconds = 0;
    public int lastSeconds = 0;
    public String durationText;
    /**
     * Cached waveform of the row at waveformPosition, written by DialpadTask on its worker thread.
     * Null or an empty array means nothing is cached.
     */
    public int[] waveformSamples = null;
    /**
     * Recording path set by loadMetadata. bindExpandedState reuses it to restore the waveform when
     * the expanded row is rebound.
     */
    public String currentPath;
    /**
     * Non-null only while a DialpadTask is decoding; the task sets it back to null after posting
     * its result.
     */
    public SoundFile soundFile = null;
    /**
     * -1 matches no row position, so the first setupWaveform call always loads from the file.
     */
    public int waveformPosition = -1;
    /**
     * Set when creating the player fails or the player reports an error. maybeShowRating reads it
     * to skip the rating dialog.
     */
    public boolean playerError = false;
    /**
     * Used by showInterstitial and maybeShowRating, which act only while this activity is not
     * finishing.
     */
    public FragmentActivity activity;
    /**
     * False while the fragment is in multi-select mode.
     */
    public boolean itemsEnabled = true;
    /**
     * Redraws progress about 60 times a second (16 ms) from currentPosition, which timeUpdater
     * samples. It stops itself once player is null; otherwise stopPlayback or onCompletion
     * removes it.
     */
    public Runnable waveformUpdater = new Runnable() {
        @Override
        public void run() {
            if (player == null) {
                return;
            }

            updateProgress(currentPosition);

            waveformHandler.postDelayed(waveformUpdater, 16);
        }
    };
    /**
     * Samples the player position every 16 ms into currentPosition and currentSeconds. It reads
     * player without a null check, so it has to be removed from timeHandler whenever player is
     * released. stopPlayback removes it in the same call that clears player, and onCompletion
     * removes it too.
     */
    public Runnable timeUpdater = new Runnable() {
        @Override
        public void run() {
            currentPosition = player.getCurrentPosition();

            timeHandler.postDelayed(timeUpdater, 16);
            // Integer division truncates, so 61999 ms gives 61 seconds.
            currentSeconds = currentPosition / 1000;
        }
    };

    public CallHistoryAdapter(FragmentActivity context, View.OnClickListener clickListener,
                              View.OnLongClickListener longClickListener) {
        // Starts with no cursor and flags 0, so no content observer is registered. Until a cursor
        // is set, getItemViewType returns TYPE_NORMAL.
        super(context, null, 0);
        this.inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
        this.longClickListener = longClickListener;
        // Initialises the shared ImageLoader singleton from this context's configuration each time
        // an adapter is built.
        ImageLoader.getInstance().init(CommonUtils.getImageLoader(context));
        this.highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        activity = context;
    }

    /**
     * Animates the player panel (a SlideAnimation built from the holder) and the options block (a
     * HeightAnimation) together, both over 200 ms with an accelerating curve. animateSlideOut runs
     * the same pair with a decelerating curve.
     */
    public static void animateSlideIn(final CallHistoryAdapter.CallHistoryViewHolder holder) {
        View view = holder.itemPlayer;
        Animation a = new SlideAnimation(holder, 200);
        a.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(a);

        view = holder.itemOptions;
        a = new HeightAnimation(view, 200);
        a.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Runs a 200 ms accelerating DialpadSlideAnimation built from the item, started on its
     * holder's options view. animateCollapse runs the identical code.
     */
    public static void animateExpand(final DialpadViewState item) {
        View view = item.getContactInfo().itemOptions;
        Animation a = new DialpadSlideAnimation(item, 200);
        a.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Same as animateExpand, but a null item is ignored.
     */
    public static void animateExpandIfNotNull(final DialpadViewState item) {
        if (item != null) {
            View view = item.getContactInfo().itemOptions;
            Animation a = new DialpadSlideAnimation(item, 200);
            a.setInterpolator(new AccelerateInterpolator());
            view.startAnimation(a);
        }
    }

    public static void animateCollapse(final DialpadViewState item) {
        View view = item.getContactInfo().itemOptions;
        Animation a = new DialpadSlideAnimation(item, 200);
        a.setInterpolator(new AccelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Reapplies the selection styling for the row, then fades its container in over 300 ms. item
     * must carry a holder in getContactInfo().
     */
    public void showExpandedItem(Context context, final int position, DialpadViewState item) {
        CallHistoryViewHolder holder = item.getContactInfo();
        bindSelectionState(context, position, holder);
        YoYo.with(Techniques.FadeIn)
                .duration(300)
                .playOn(item.getLinearContainer());
    }

    /**
     * The old entry, when present, starts its 200 ms decelerating slide first, and the new entry
     * follows in the same call. startAnimation does not block, so both run at the same time.
     */
    public static void animateSwap(final DialpadViewState oldItem, final DialpadViewState newItem) {
        if (oldItem != null) {
            View view = oldItem.getContactInfo().itemOptions;
            Animation a = new DialpadSlideAnimation(oldItem, 200);
            a.setInterpolator(new DecelerateInterpolator());
            view.startAnimation(a);
        }

        View view = newItem.getContactInfo().itemOptions;
        Animation a = new DialpadSlideAnimation(newItem, 200);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
    }

    public static void animateSlideOut(final CallHistoryAdapter.CallHistoryViewHolder holder) {
        View view = holder.itemPlayer;
        Animation a = new SlideAnimation(holder, 200);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);

        view = holder.itemOptions;
        a = new HeightAnimation(view, 200);
        a.setInterpolator(new DecelerateInterpolator());
        view.startAnimation(a);
    }

    /**
     * Prepares the player views for a recording, then starts the waveform load and the
     * AudioPlayer. The duration parameter is a millisecond string. If parsing fails, this.duration
     * keeps its earlier value (loadMetadata resets it to 0), and the total time then reads 00:00
     * with a seek bar maximum of 0.
     */
    public void bindPlayer(CallHistoryViewHolder holder, String filePath, String duration) {
        try {
            this.duration = Long.parseLong(duration);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        durationText = formatTime(this.duration);

        holder.totalTime.setText(durationText);
        // Shows "0:00", which differs from formatTime's "00:00", until the first progress update
        // rewrites it.
        holder.currentTime.setText("0:00");
        holder.seekBar.setMax((int) this.duration);

        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,
                                          boolean fromUser) {
                // Only user drags are handled. The setProgress calls made by updateProgress,
                // fastForward and rewind arrive with fromUser false, so they do not seek the
                // player again.
                if (fromUser) {
                    try {
                        holder.seekBar.setProgress(progress);
                        if (holder.waveformSeekBar.getSample() != null &&
                                holder.waveformSeekBar.getSample().length > 0) {
                            if (holder.seekBar.getMax() > 0) {
                                // Waveform progress is a percentage of the seek bar maximum: 30000
                                // ms of 120000 gives 25. The getMax() > 0 check prevents a
                                // division by zero when the duration failed to parse.
                                int out = (progress * 100) / holder.seekBar.getMax();
                                holder.waveformSeekBar.setProgress(out);
                            }
                        }
                        if (player != null) {
                            player.seekTo(progress);
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        });
        // The waveform load starts first, then preparePlayer, which releases any previous
        // AudioPlayer before creating the new one.
        setupWaveform(holder, filePath);
        preparePlayer(filePath);
    }

    /**
     * Reverses openPlayer. It clears the marked flag on the expanded entry, posts
     * ClearHolderRunnable 100 ms later, and stops playback while keeping the cached waveform
     * (false). It then offers the interstitial and the rating dialog. An expanded entry must
     * exist, since getDialpad() is dereferenced directly.
     */
    public void closePlayer(CallHistoryViewHolder holder) {
        DialpadHolder.getInstance().getDialpad().setMarked(false);
        uiHandler.postDelayed(new ClearHolderRunnable(holder), 100);
        stopPlayback(false);
        maybeShowRating();
    }

    /**
     * Returns true only when the entry at position was the expanded one and has now been
     * collapsed. In that case playback stops if its player was open, DialpadHolder is cleared, and
     * ClearSelectionRunnable(item) runs 100 ms later. Any other position, or no expanded entry,
     * returns false and changes nothing.
     */
    public final boolean collapseIfExpanded(int position, DialpadViewState item) {
        try {
            DialpadViewState expanded = DialpadHolder.getInstance().getDialpad();
            if (expanded != null && expanded.getPosition() == position) {
                if (expanded.isMarked()) {
                    stopPlayback(false);
                }
                DialpadHolder.getInstance().setDialpad(null);
                uiHandler.postDelayed(new ClearSelectionRunnable(item), 100);
                return true;
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
        return false;
    }

    /**
     * Always clears the expanded entry, but passes a snapshot to ExpandEntryRunnable only when
     * that entry lies within first..last. For example, an entry expanded at 12 while rows 3..10
     * are visible gives the runnable null. Playback is not stopped here.
     */
    public final void collapseExpandedItem(int first, int last) {
        Logger.debug("collapseExpandedItem - firstVisiblePosition: %d, lastVisiblePosition: %d", first, last);
        DialpadViewState previous;
        if (DialpadHolder.getInstance().getDialpad() != null
                && DialpadHolder.getInstance().getDialpad().getPosition() >= first
                && DialpadHolder.getInstance().getDialpad().getPosition() <= last) {
            // Copies the label, holder and layout into a new DialpadViewState, so the snapshot
            // still has them after DialpadHolder is set to null below.
            previous = new DialpadViewState();
            previous.setLabel(DialpadHolder.getInstance().getDialpad().getLabel());
            previous.setContactInfo(DialpadHolder.getInstance().getDialpad().getContactInfo());
            previous.setLayout(DialpadHolder.getInstance().getDialpad().getLayout());
        } else {
            previous = null;
        }
        DialpadHolder.getInstance().setDialpad(null);
        uiHandler.postDelayed(new ExpandEntryRunnable(previous), 100);
    }

    /**
     * Collapses the expanded entry only when it lies within first..last, and returns whether it
     * did. Playback stops, with the interstitial and rating offer, only if that entry's player was
     * open. RefreshViewStateRunnable receives the snapshot 100 ms later.
     */
    public boolean collapseExpandedItemIfVisible(int first, int last) {
        Logger.debug("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d", first, last);
        if (DialpadHolder.getInstance().getDialpad() != null
                && DialpadHolder.getInstance().getDialpad().getPosition() >= first
                && DialpadHolder.getInstance().getDialpad().getPosition() <= last) {
            DialpadViewState item = new DialpadViewState();
            item.setLabel(DialpadHolder.getInstance().getDialpad().getLabel());
            item.setContactInfo(DialpadHolder.getInstance().getDialpad().getContactInfo());
            item.setLayout(DialpadHolder.getInstance().getDialpad().getLayout());
            if (DialpadHolder.getInstance().getDialpad().isMarked()) {
                stopPlayback(false);
                maybeShowRating();
            } else {
                Logger.debug("showInterstitial - collapse");
            }
            DialpadHolder.getInstance().setDialpad(null);
            uiHandler.postDelayed(new RefreshViewStateRunnable(item), 100);
            return true;
        }
        return false;
    }

    /**
     * Wraps a deferred load of the entry at position; addToSelection posts it 100 ms later.
     */
    public final Runnable createRunnable(Context context, int position, DialpadViewState item) {
        return new LoadEntryRunnable(this, context, position, item);
    }

    /**
     * Empties the shared selection list and rebinds every row, so bindSelectionState removes the
     * selected styling.
     */
    public void clearSelection() {
        DialpadItemRegistry.getInstance().getItems().clear();
        notifyDataSetChanged();
    }

    /**
     * Tapping the row that is already expanded collapses it, shows the interstitial and returns
     * false. Otherwise the item becomes the expanded entry and the method returns true, also when
     * the view setup below throws, because that inner failure is only logged. withPlayer opens the
     * player area right away, and the same value is passed to stopPlayback as resetWaveform.
     */
    public boolean expandItem(Context context, int position, int first, int last, DialpadViewState item, boolean withPlayer) {
        if (collapseIfExpanded(position, item)) {
            showInterstitial();
            return false;
        }
        try {
            Logger.debug("expandItem - firstVisiblePosition: %d, lastVisiblePosition: %d", first, last);
            // The previous entry is snapshotted only while it is still on screen. For an
            // off-screen entry, SwapStatesRunnable receives null.
            DialpadViewState previous;
            if (DialpadHolder.getInstance().getDialpad() != null
                    && DialpadHolder.getInstance().getDialpad().getPosition() >= first
                    && DialpadHolder.getInstance().getDialpad().getPosition() <= last) {
                Logger.debug("Previous Item: %s", DialpadHolder.getInstance().getDialpad().contactInfo.nameText.getText());
                previous = new DialpadViewState();
                previous.setLabel(DialpadHolder.getInstance().getDialpad().getLabel());
                previous.setContactInfo(DialpadHolder.getInstance().getDialpad().getContactInfo());
                previous.setLayout(DialpadHolder.getInstance().getDialpad().getLayout());
            } else {
                previous = null;
            }
            // Any open player belongs to the previous entry, so it stops before the new entry
            // replaces it in DialpadHolder.
            if (DialpadHolder.getInstance().getDialpad() != null
                    && DialpadHolder.getInstance().getDialpad().isMarked()) {
                stopPlayback(withPlayer);
            }
            try {
                DialpadHolder.getInstance().setDialpad(item);
                // Shows the disabled block and whitelist placeholders and hides the record action.
                // When the row is later bound through bindExpandedState, setBlockState,
                // setWhitelistState and setRecordState switch the live layouts back on.
                item.getContactInfo().blockUnblockLayout.setVisibility(View.GONE);
                item.getContactInfo().blockUnblockLayoutDisabled.setVisibility(View.VISIBLE);
                item.getContactInfo().recordLayout.setVisibility(View.GONE);
                item.getContactInfo().whitelistLayout.setVisibility(View.GONE);
                item.getContactInfo().whitelistLayoutDisabled.setVisibility(View.VISIBLE);
                if (withPlayer) {
                    // Opening with the player gives the options block the with-player height and
                    // its negative bottom margin. The player panel gets full height, zero margin,
                    // and is visible at once.
                    LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) item.getContactInfo().itemOptions.getLayoutParams();
                    layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_player_height);
                    int margins = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_player_height_negative);
                    layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, margins);
                    item.getContactInfo().itemOptions.setLayoutParams(layoutParams);

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) item.getContactInfo().itemPlayer.getLayoutParams();
                    layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams1.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height);
                    layoutParams1.setMargins(layoutParams1.getMarginStart(), 0, 0, 0);
                    item.getContactInfo().itemPlayer.setLayoutParams(layoutParams1);
                    item.getContactInfo().itemPlayer.setVisibility(View.VISIBLE);
                }
                // The swap is deferred 100 ms on uiHandler and runs after DialpadHolder already
                // names the new item.
                uiHandler.postDelayed(new SwapStatesRunnable(previous, item), 100);
            } catch (Exception ex) {
                Logger.error(ex);
            }
            return true;
        } catch (Exception ex) {
            Logger.error(ex);
            return false;
        }
    }

    /**
     * Requires an expanded entry. It marks that entry as having its player open, which
     * bindExpandedState reads through isMarked, and posts UpdateHolderRunnable 100 ms later.
     */
    public void openPlayer(CallHistoryViewHolder holder) {
        DialpadHolder.getInstance().getDialpad().setMarked(true);
        uiHandler.postDelayed(new UpdateHolderRunnable(holder), 100);
    }

    // Formats milliseconds as m:ss, or h:mm:ss when at least an hour long
    public final String formatTime(long millis) {
        // Milliseconds are truncated to whole seconds. For example, 65999 gives 65 s, which is 0
        // h, 1 min and 5 s, returned as "01:05". 3725000 gives "01:02:05".
        int totalSeconds = (int) (millis / 1000L);
        int hours = totalSeconds / 3600;
        int minutes = totalSeconds % 3600 / 60;
        int seconds = totalSeconds % 60;
        return hours > 0
                ? twoDigits(hours) + ":" + twoDigits(minutes) + ":" + twoDigits(seconds)
                : twoDigits(minutes) + ":" + twoDigits(seconds);
    }

    /**
     * Case-insensitive search using the default locale. It returns the first match index, for
     * example 5 for "Anna Smith" with "smi", and returns -1 for no match or for a null or empty
     * query. text must not be null.
     */
    public final int indexOfQuery(String text) {
        if (!TextUtils.isEmpty(searchQuery)) {
            return text.toLowerCase(Locale.getDefault()).indexOf(searchQuery.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * At most one entry is expanded at a time: the one DialpadHolder holds.
     */
    public final boolean isExpandedPosition(int position) {
        DialpadViewState item = DialpadHolder.getInstance().getDialpad();
        return item != null && item.getPosition() == position;
    }

    /**
     * Linear scan of the selection list by adapter position. An empty list returns false without
     * looping.
     */
    public final boolean isSelectedPosition(int position) {
        int limit = DialpadItemRegistry.getInstance().getItems().size();
        if (limit > 0) {
            for (int i = 0; i < limit; i++) {
                if (DialpadItemRegistry.getInstance().getItems().get(i).getPosition() == position) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Resets the duration, the current path and the error flag first, so values from the previous
     * recording are not reused. TaskRunner then receives a MediaMetadataCallable for the file and
     * a ContactNameCallback bound to this adapter and holder. A failure to start that work is only
     * logged.
     */
    public void loadMetadata(final CallHistoryViewHolder holder, String filePath) {
        duration = 0L;
        currentPath = filePath;
        playerError = false;
        try {
            new TaskRunner().execute(
                    new MediaMetadataCallable(filePath),
                    new ContactNameCallback(this, holder, filePath)
            );
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    /**
     * Tears the player down completely (pause, then release), so playing again needs a new
     * AudioPlayer from preparePlayer. Both updaters are removed. resetWaveform also drops the
     * cached samples, so the next setupWaveform reloads them from the file. With no player, only
     * the updaters are removed.
     */
    public void stopPlayback(boolean resetWaveform) {
        try {
            if (player != null) {
                player.pause();
                player.release();
                player = null;
            }
            waveformHandler.removeCallbacks(waveformUpdater);
            timeHandler.removeCallbacks(timeUpdater);
            if (resetWaveform) {
                waveformSamples = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Skips 5 s forward, capped at duration: at 58000 of 60000 ms it lands on 60000. The seek bar,
     * waveform percentage and time text are set here directly, because the seek listener ignores
     * calls that are not from the user.
     */
    public void fastForward(CallHistoryViewHolder holder) {
        if (player != null) {
            int pos = player.getCurrentPosition() + 5000;
            if (pos > (int) this.duration) {
                pos = (int) this.duration;
            }
            holder.seekBar.setProgress(pos);
            if (holder.waveformSeekBar.getSample() != null &&
                    holder.waveformSeekBar.getSample().length > 0) {
                if (holder.seekBar.getMax() > 0) {
                    int out = (pos * 100) / holder.seekBar.getMax();
                    holder.waveformSeekBar.setProgress(out);
                }
            }
            player.seekTo(pos);
            holder.currentTime.setText(formatTime(pos));
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        CallHistoryViewHolder holder = (CallHistoryViewHolder) view.getTag();

        final int position = cursor.getPosition();
        final int type = getItemViewType(position);
        int callType;
        // Stored for the click listener and for the waveform cache check in setupWaveform.
        holder.position = position;
        if (type == TYPE_HEADER) {
            // For header rows, nameText is the header's date view set in newView.
            holder.nameText.setText(cursor.getString(8));
        } else {
            final long date = cursor.getLong(1);
            final String number = cursor.getString(2);
            final String name = cursor.getString(3);
            final int numberType = cursor.getInt(4);
            final String numberLabel = cursor.getString(5);
            callType = cursor.getInt(6);
            // Any non-empty value in column 9 counts as having a recording.
            holder.hasRecording = !TextUtils.isEmpty(cursor.getString(9));
            int blockReason = cursor.getInt(10);

            // Reset to a one-element placeholder, so a recycled row does not show another
            // recording's waveform.
            holder.waveformSeekBar.setSample(new int[1]);
            holder.callType = callType;
            // number receives the name column (index 3), and this is the value ContactPhotoTask is
            // given in bindExpandedState and bindSelectionState.
            holder.number = name;
            holder.blockReason = blockReason;

            final String sanitizedNumber = CallUtils.sanitizeNumber(number);

            // The display name falls back from the contact name, to the sanitized number, to the
            // unknown string. For example, an empty name and an empty sanitized number show the
            // unknown string.
            String nameToShow;
            if (!TextUtils.isEmpty(name)) {
                nameToShow = name;
            } else {
                if (TextUtils.isEmpty(sanitizedNumber)) {
                    nameToShow = context.getString(R.string.unknown);
                } else {
                    nameToShow = sanitizedNumber;
                }
            }
            // When the query is found, only that range gets highlightSpan. The end is start plus
            // the query length, so "Anna Smith" with "smi" spans 5 to 8.
            int indexStart = indexOfQuery(nameToShow);
            if (indexStart == -1) {
                holder.nameText.setText(nameToShow);
            } else {
                try {
                    SpannableString ssBuilder = new SpannableString(nameToShow);
                    ssBuilder.setSpan(highlightSpan, indexStart, indexStart + searchQuery.length(), 0);
                    holder.nameText.setText(ssBuilder);
                } catch (IndexOutOfBoundsException iex) {
                    // ignore the highlight if the start/end offsets don't work on a spannable
                    Logger.error(iex);
                    holder.nameText.setText(nameToShow);
                }
            }
            // The phone type label comes from ContactsContract only when a type or a custom label
            // is present. When neither is present, or the lookup gives empty text, the unsaved
            // string is used instead.
            String typeLabel = "";
            if (numberType != 0 || !TextUtils.isEmpty(numberLabel)) {
                CharSequence label = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), numberType, numberLabel);
                if (!TextUtils.isEmpty(label)) {
                    typeLabel = label.toString();
                }
            }
            if (TextUtils.isEmpty(typeLabel)) {
                typeLabel = context.getString(R.string.unsaved);
            }

            String appLanguage = LocaleUtils.getLanguage2();
            boolean sw360 = context.getResources().getBoolean(R.bool.sw360dp);
            // Because && binds tighter than ||, tr and de always drop the at string. es, fr, it,
            // ko, ms, nl, pt and ru drop it only when sw360dp is false, and every other language
            // keeps it. For example, es with sw360dp true gives the label, the at string, then the
            // time.
            boolean useAt = !(appLanguage.equalsIgnoreCase("tr")
                    || appLanguage.equalsIgnoreCase("de")
                    || appLanguage.equalsIgnoreCase("es") && !sw360
                    || appLanguage.equalsIgnoreCase("fr") && !sw360
                    || appLanguage.equalsIgnoreCase("it") && !sw360
                    || appLanguage.equalsIgnoreCase("ko") && !sw360
                    || appLanguage.equalsIgnoreCase("ms") && !sw360
                    || appLanguage.equalsIgnoreCase("nl") && !sw360
                    || appLanguage.equalsIgnoreCase("pt") && !sw360
                    || appLanguage.equalsIgnoreCase("ru") && !sw360
            );
            String typeText;
            if (useAt) {
                typeText = typeLabel + " " + context.getString(R.string.at);
            } else {
                typeText = typeLabel;
            }

            // FORMAT_SHOW_TIME alone formats only the time of day of the call.
            final String dateText = typeText + " "
                    + DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_TIME);

            holder.typeLabelAndDate.setText(dateText);

            // Cleared on each bind; no later step in this file sets an image on it.
            holder.countryFlag.setImageDrawable(null);

            // A recycled row may still show the previous call's icons. So every type icon, the
            // missed badge and every block-reason image start hidden, and the switch below turns
            // on only the matching ones.
            holder.callMade.setVisibility(View.GONE);
            holder.callReceived.setVisibility(View.GONE);
            holder.callMissed.setVisibility(View.GONE);
            holder.callVoicemail.setVisibility(View.GONE);
            holder.callRejected.setVisibility(View.GONE);
            holder.callBlocked.setVisibility(View.GONE);

            holder.missedCallBadge.setVisibility(View.GONE);

            holder.blockedBlacklist.setVisibility(View.GONE);
            holder.blockedWhitelist.setVisibility(View.GONE);
            holder.blockedSpam.setVisibility(View.GONE);
            holder.blockedUnknown.setVisibility(View.GONE);
            holder.blockedInternational.setVisibility(View.GONE);
            holder.blockedDnd.setVisibility(View.GONE);
            holder.blockedGeneral.setVisibility(View.GONE);
            holder.blockedImageFrame.setVisibility(View.GONE);

            switch (callType) {
                case CallLog.Calls.INCOMING_TYPE:
                    showCallTypeIcon(context, holder.callReceived, holder.callLogTypeCircle, R.drawable.avatar_back_call_received);
                    break;
                case CallLog.Calls.OUTGOING_TYPE:
                    showCallTypeIcon(context, holder.callMade, holder.callLogTypeCircle, R.drawable.avatar_back_call_made);
                    break;
                case CallLog.Calls.MISSED_TYPE:
                    showCallTypeIcon(context, holder.callMissed, holder.callLogTypeCircle, R.drawable.avatar_back_call_missed);
                    holder.missedCallBadge.setVisibility(View.VISIBLE);
                    break;
                case CallLog.Calls.VOICEMAIL_TYPE:
                    showCallTypeIcon(context, holder.callVoicemail, holder.callLogTypeCircle, R.drawable.avatar_back_call_voicemail);
                    break;
                case CallLog.Calls.REJECTED_TYPE:
                    showCallTypeIcon(context, holder.callRejected, holder.callLogTypeCircle, R.drawable.avatar_back_call_rejected);
                    break;
                case CallLog.Calls.BLOCKED_TYPE:
                    showCallTypeIcon(context, holder.callBlocked, holder.callLogTypeCircle, R.drawable.call_blocked_circle);
                    // For blocked calls the call button is hidden here. For other call types, the
                    // collapsed path of bindExpandedState makes it visible again.
                    holder.callButton.setVisibility(View.GONE);
                    // Each block reason id maps to one image and one label. A value that matches
                    // none of the seven shows the frame with no reason image.
                    if (blockReason == CallHistory.BlockReason.BLACKLIST.id) {
                        holder.blockedBlacklist.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.block_settings_block_mode_blacklist_title);
                    } else if (blockReason == CallHistory.BlockReason.WHITELIST.id) {
                        holder.blockedWhitelist.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.block_settings_block_mode_whitelist_title);
                    } else if (blockReason == CallHistory.BlockReason.SPAMCALL.id) {
                        holder.blockedSpam.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.spam);
                    } else if (blockReason == CallHistory.BlockReason.UNKNOWNNR.id) {
                        holder.blockedUnknown.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.unknown);
                    } else if (blockReason == CallHistory.BlockReason.INTERNATIONAL.id) {
                        holder.blockedInternational.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.international_short);
                    } else if (blockReason == CallHistory.BlockReason.DND.id) {
                        holder.blockedDnd.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.do_not_disturb_short);
                    } else if (blockReason == CallHistory.BlockReason.NOT_SET.id) {
                        holder.blockedGeneral.setVisibility(View.VISIBLE);
                        holder.blockedText.setText(R.string.button_blocked_title);
                    }
                    holder.blockedImageFrame.setVisibility(View.VISIBLE);
                    break;
                default:
                    // Ignore
                    break;
            }

            // Every control gets the same clickListener with the holder as its tag, so rebinding a
            // recycled row points all controls at the current data.
            holder.itemHolder.setOnClickListener(clickListener);
            holder.itemHolder.setOnLongClickListener(longClickListener);
            holder.itemHolder.setTag(holder);

            holder.callButton.setOnClickListener(clickListener);
            holder.callButton.setTag(holder);

            holder.playButton.setOnClickListener(clickListener);
            holder.playButton.setTag(holder);

            holder.shareLayout.setOnClickListener(clickListener);
            holder.shareLayout.setTag(holder);

            holder.deleteLayout.setOnClickListener(clickListener);
            holder.deleteLayout.setTag(holder);

            holder.playLayout.setOnClickListener(clickListener);
            holder.playLayout.setTag(holder);

            holder.recordLayout.setOnClickListener(clickListener);
            holder.recordLayout.setTag(holder);

            holder.whitelistLayout.setOnClickListener(clickListener);
            holder.whitelistLayout.setTag(holder);

            holder.blockUnblockLayout.setOnClickListener(clickListener);
            holder.blockUnblockLayout.setTag(holder);

            holder.sendTextLayout.setOnClickListener(clickListener);
            holder.sendTextLayout.setTag(holder);

            holder.playerClose.setOnClickListener(clickListener);
            holder.playerClose.setTag(holder);

            // The more-info action is offered only when a long-click listener was supplied.
            if (longClickListener != null) {
                holder.moreInfoLayout.setOnClickListener(clickListener);
                holder.moreInfoLayout.setTag(holder);
                holder.moreInfoLayout.setVisibility(View.VISIBLE);
            } else {
                holder.moreInfoLayout.setVisibility(View.GONE);
            }

            holder.rewindLayout.setOnClickListener(clickListener);
            holder.rewindLayout.setTag(holder);

            holder.playPauseLayout.setOnClickListener(clickListener);
            holder.playPauseLayout.setTag(holder);

            holder.forwardLayout.setOnClickListener(clickListener);
            holder.forwardLayout.setTag(holder);

            holder.callLayoutExpanded.setOnClickListener(clickListener);
            holder.callLayoutExpanded.setTag(holder);

            // Runs last because it overrides several visibilities set above, such as the call
            // button and the missed badge.
            bindExpandedState(context, position, holder);
        }
    }

    /**
     * Toggles playback. With no player the tap is ignored. Resuming starts the player and posts
     * both updaters, and the icon and text show the action the next tap performs.
     */
    public void playPauseClicked(CallHistoryViewHolder holder) {
        if (player != null) {
            if (player.isPlaying()) {
                player.pause();
                holder.playPauseIcon.setImageResource(R.drawable.history_play1);
                holder.playPauseText.setText(R.string.btn_play);
            } else {
                player.start();
                waveformHandler.post(waveformUpdater);
                timeHandler.post(timeUpdater);
                holder.playPauseIcon.setImageResource(R.drawable.history_pause);
                holder.playPauseText.setText(R.string.pause);
            }
        }
    }

    /**
     * Skips 5 s back. The position sent to seekTo is raised to 0 when negative, so at 3000 ms the
     * player seeks to 0.
     */
    public void rewind(CallHistoryViewHolder holder) {
        if (player != null) {
            int pos = player.getCurrentPosition() - 5000;
            holder.seekBar.setProgress(pos);
            if (holder.waveformSeekBar.getSample() != null &&
                    holder.waveformSeekBar.getSample().length > 0) {
                if (holder.seekBar.getMax() > 0) {
                    int out = (pos * 100) / holder.seekBar.getMax();
                    holder.waveformSeekBar.setProgress(out);
                }
            }
            if (pos < 0) {
                pos = 0;
            }
            player.seekTo(pos);

            holder.currentTime.setText(formatTime(pos));
        }
    }

    /**
     * Acts as a toggle: if position is already selected, removeFromSelection unselects it and this
     * returns false. Otherwise the item is added, a deferred load is posted for the entry at that
     * position, any expanded row is collapsed, and true is returned.
     */
    public boolean addToSelection(Context context, int position, int first, int last, DialpadViewState item) {
        if (removeFromSelection(context, position, item)) {
            return false;
        }
        try {
            DialpadItemRegistry.getInstance().getItems().add(item);

            int limit = DialpadItemRegistry.getInstance().getItems().size();
            // Looks for an entry at this position that has a container view, and the item just
            // added can be the one found. If no entry has a container, the method returns false
            // even though the item stays in the list.
            for (int i = 0; i < limit; i++) {
                DialpadViewState exItem = DialpadItemRegistry.getInstance().getItems().get(i);
                if (exItem.getPosition() == position && exItem.getLinearContainer() != null) {
                    Runnable r = createRunnable(context, position, exItem);
                    uiHandler.postDelayed(r, 100);

                    collapseExpandedItem(first, last);
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return false;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        CallHistoryViewHolder holder = new CallHistoryViewHolder();

        int type = getItemViewType(cursor.getPosition());

        View view;
        if (type == TYPE_HEADER) {
            view = inflater.inflate(R.layout.call_history_header, parent, false);

            view.setEnabled(false);
            view.setOnClickListener(null);

            holder.nameText = view.findViewById(R.id.date);
        } else {
            view = inflater.inflate(R.layout.call_history_item, parent, false);

            holder.itemView = view;

            holder.nameText = view.findViewById(R.id.name);
            holder.callButton = view.findViewById(R.id.call_btn);
            holder.typeLabelAndDate = view.findViewById(R.id.type_label_and_date);
            holder.countryFlag = view.findViewById(R.id.country_flag);
            holder.avatarImage = view.findViewById(R.id.avatar_image);
            holder.lettersBack = view.findViewById(R.id.letters_back);

            holder.itemHolder = view.findViewById(R.id.item_holder);
            holder.checkHolder = view.findViewById(R.id.check_holder);

            holder.itemOptions = view.findViewById(R.id.item_options);

            holder.shareLayout = view.findViewById(R.id.item_option_share_layout);
            holder.deleteLayout = view.findViewById(R.id.item_option_delete_layout);
            holder.playLayout = view.findViewById(R.id.item_option_play_layout);

            holder.callMade = view.findViewById(R.id.call_made);
            holder.callMadeIcon = view.findViewById(R.id.call_made_icon);
            holder.callReceived = view.findViewById(R.id.call_received);
            holder.callReceivedIcon = view.findViewById(R.id.call_received_icon);
            holder.callMissed = view.findViewById(R.id.call_missed);
            holder.callMissedIcon = view.findViewById(R.id.call_missed_icon);
            holder.callVoicemail = view.findViewById(R.id.call_voicemail);
            holder.callVoicemailIcon = view.findViewById(R.id.call_voicemail_icon);
            holder.callRejected = view.findViewById(R.id.call_rejected);
            holder.callRejectedIcon = view.findViewById(R.id.call_rejected_icon);
            holder.callBlocked = view.findViewById(R.id.call_blocked);
            holder.callBlockedIcon = view.findViewById(R.id.call_blocked_icon);

            holder.playButton = view.findViewById(R.id.play_btn);
            holder.recordingOptions = view.findViewById(R.id.item_recording_options);
            holder.recordingOptionsButtons = view.findViewById(R.id.item_recording_options_buttons);
            holder.playerButtons = view.findViewById(R.id.item_player_buttons);
            holder.playerClose = view.findViewById(R.id.player_close);

            holder.avatarLineTop = view.findViewById(R.id.avatar_line_top);
            holder.avatarLineBottom = view.findViewById(R.id.avatar_line_bottom);
            holder.selectDelimiterTop = view.findViewById(R.id.select_delimiter_top);
            holder.selectDelimiterBottom = view.findViewById(R.id.select_delimiter_bottom);

            holder.missedCallBadge = view.findViewById(R.id.missed_call_badge);
            holder.callLogTypeCircle = view.findViewById(R.id.call_log_type_circle);
            holder.callLayoutExpanded = view.findViewById(R.id.call_layout_expanded);

            holder.noRecording = view.findViewById(R.id.item_no_recording);
            holder.noRecordingText = view.findViewById(R.id.item_no_recording_text);

            holder.blockedImageFrame = view.findViewById(R.id.blocked_image_frame);
            holder.blockedBlacklist = view.findViewById(R.id.blocked_image_blacklist);
            holder.blockedWhitelist = view.findViewById(R.id.blocked_image_whitelist);
            holder.blockedSpam = view.findViewById(R.id.blocked_image_spam_call);
            holder.blockedUnknown = view.findViewById(R.id.blocked_image_unknown_number);
            holder.blockedInternational = view.findViewById(R.id.blocked_image_international_number);
            holder.blockedDnd = view.findViewById(R.id.blocked_image_do_not_disturb);
            holder.blockedGeneral = view.findViewById(R.id.blocked_image_general);
            holder.blockedText = view.findViewById(R.id.blocked_image_text);

            holder.avatarBlockedBg = view.findViewById(R.id.avatar_blocked_bg);
            holder.avatarBlockedImage = view.findViewById(R.id.avatar_blocked_image);
            holder.optionsHorizontalLine = view.findViewById(R.id.item_options_horizontal_line);
            holder.optionsActions = view.findViewById(R.id.item_options_actions);
            holder.blockUnblockImage = view.findViewById(R.id.block_unblock_image);
            holder.blockUnblockText = view.findViewById(R.id.block_unblock_text);
            holder.recordLayout = view.findViewById(R.id.record_layout);
            holder.recordImage = view.findViewById(R.id.record_image);
            holder.recordText = view.findViewById(R.id.record_text);
            holder.recordLayoutDisabled = view.findViewById(R.id.record_layout_disabled);
            holder.sendTextLayout = view.findViewById(R.id.send_text_layout);
            holder.blockUnblockLayout = view.findViewById(R.id.block_unblock_layout);
            holder.blockUnblockLayoutDisabled = view.findViewById(R.id.block_unblock_layout_disabled);
            holder.whitelistLayout = view.findViewById(R.id.whitelist_layout);
            holder.whitelistLayoutDisabled = view.findViewById(R.id.whitelist_layout_disabled);
            holder.whitelistImage = view.findViewById(R.id.whitelist_image);
            holder.whitelistText = view.findViewById(R.id.whitelist_text);
            holder.moreInfoLayout = view.findViewById(R.id.more_info_layout);

            holder.itemPlayer = view.findViewById(R.id.item_player);
            holder.playPauseLayout = view.findViewById(R.id.item_player_play_pause_layout);
            holder.playPauseIcon = view.findViewById(R.id.item_player_play_pause_icon);
            holder.playPauseText = view.findViewById(R.id.item_player_play_pause_text);
            holder.rewindLayout = view.findViewById(R.id.item_player_rewind_layout);
            holder.forwardLayout = view.findViewById(R.id.item_player_forward_layout);

            holder.seekBar = view.findViewById(R.id.seekBarPlay);
            holder.totalTime = view.findViewById(R.id.total_time);
            holder.currentTime = view.findViewById(R.id.current_time);

            holder.waveformSeekBar = view.findViewById(R.id.waveformSeekBar);
            // One-element placeholder sample, replaced by setupWaveform or DialpadTask once a
            // recording is loaded.
            holder.waveformSeekBar.setSample(new int[1]);
        }

        view.setTag(holder);

        return view;
    }

    /**
     * Shows the given type icon and paints the shared type circle with that type's drawable.
     */
    public final void showCallTypeIcon(Context context, FrameLayout iconBack, FrameLayout circle, int drawableId) {
        iconBack.setVisibility(View.VISIBLE);
        circle.setBackground(ContextCompat.getDrawable(context, drawableId));
    }

    @Override
    public int getItemViewType(int position) {
        Cursor cursor = getCursor();
        if (cursor != null) {
            cursor.moveToPosition(position);

            boolean isHeader = cursor.getInt(7) != 0;
            return isHeader ? TYPE_HEADER : TYPE_NORMAL;
        }

        return TYPE_NORMAL;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Lays out a call row as either the expanded entry or a collapsed one. For the expanded
     * position it first points the DialpadHolder entry at this holder, because rows are recycled
     * and the entry must drive the view now showing it. The entry's flags pick the sub-states:
     * isExpanded sets the blocked avatar and the block/unblock action, isMarked an open player,
     * isSelected the record action, and isChecked the whitelist action.
     */
    public final void bindExpandedState(Context context, int position, CallHistoryViewHolder holder) {
        try {
            if (isExpandedPosition(position)) {
                DialpadHolder.getInstance().getDialpad().setContactInfo(holder);

                boolean inBlacklist = DialpadHolder.getInstance().getDialpad().isExpanded();
                holder.setOptionsVisibility(true, holder.hasRecording, holder.callType);
                holder.setAvatarBlockedVisible(inBlacklist);
                boolean animColor = DialpadHolder.getInstance().getDialpad().isMarked();

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                // The options height has three cases: a recording with the player open, a
                // recording with it closed, and no recording. The expanded state always uses a
                // zero bottom margin.
                if (holder.hasRecording) {
                    layoutParams.height = (int) (animColor ? CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_player_height) : CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_rec_height));
                } else {
                    layoutParams.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }
                int margins = 0;
                layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, margins);
                holder.itemOptions.setLayoutParams(layoutParams);

                if (holder.hasRecording) {
                    holder.noRecording.setVisibility(View.GONE);
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.setPlayerState(animColor);

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                    layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams1.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height);
                    margins = 0;
                    // With the player closed, the player panel keeps its height but takes the
                    // negative bottom margin and is GONE.
                    if (!animColor) {
                        margins = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height_negative);
                    }
                    layoutParams1.setMargins(layoutParams1.getMarginStart(), 0, 0, margins);
                    holder.itemPlayer.setLayoutParams(layoutParams1);
                    if (animColor) {
                        holder.itemPlayer.setVisibility(View.VISIBLE);
                    } else {
                        holder.itemPlayer.setVisibility(View.GONE);
                    }
                    // Rebinding while the player is open restores its views from adapter state.
                    // That covers the duration text and maximum, a new seek listener for this
                    // holder, the waveform (cached, or reloaded from currentPath), the play/pause
                    // icon and the last sampled position.
                    if (animColor) {
                        holder.totalTime.setText(durationText);
                        holder.seekBar.setMax((int) duration);

                        // Behaves like the listener in bindPlayer, and is created again here so
                        // that it refers to this holder.
                        holder.seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

                            @Override
                            public void onStopTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onStartTrackingTouch(SeekBar seekBar) {

                            }

                            @Override
                            public void onProgressChanged(SeekBar seekBar, int progress,
                                                          boolean fromUser) {
                                if (fromUser) {
                                    try {
                                        holder.seekBar.setProgress(progress);
                                        if (holder.waveformSeekBar.getSample() != null &&
                                                holder.waveformSeekBar.getSample().length > 0) {
                                            if (holder.seekBar.getMax() > 0) {
                                                int out = (progress * 100) / holder.seekBar.getMax();
                                                holder.waveformSeekBar.setProgress(out);
                                            }
                                        }
                                        if (player != null) {
                                            player.seekTo(progress);
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        });
                        setupWaveform(holder, currentPath);
                        updatePlayPauseIcon();
                        holder.currentTime.setText(formatTime(currentPosition));
                    }
                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                    holder.itemPlayer.setVisibility(View.GONE);
                }

                holder.itemOptions.setVisibility(View.VISIBLE);

                boolean record = DialpadHolder.getInstance().getDialpad().isSelected();
                final boolean isInWhitelist = DialpadHolder.getInstance().getDialpad().isChecked();

                holder.setExpandedBackground(context, holder.callType, holder.hasRecording);

                holder.checkHolder.setVisibility(View.GONE);
                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);

                holder.setWhitelistState(isInWhitelist);
                holder.setRecordState(context, record);
                holder.setBlockState(inBlacklist);

                holder.lettersBack.setVisibility(View.GONE);

                // Clears a recycled avatar before the asynchronous photo load for this position
                // starts.
                holder.avatarImage.setImageDrawable(null); // clear the previous image
                ContactPhotoTask photoTask = new ContactPhotoTask(context, holder, position);
                photoTask.execute(holder.number);
            } else {
                // Collapsed layout. The options block is hidden but keeps its height together with
                // the matching negative bottom margin. The player panel is GONE with its own
                // negative margin, and selection styling is applied last.
                holder.setOptionsVisibility(false, holder.hasRecording, holder.callType);
                holder.itemOptions.setVisibility(View.GONE);
                holder.avatarBlockedBg.setVisibility(View.GONE);
                holder.avatarBlockedImage.setVisibility(View.GONE);

                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.itemOptions.getLayoutParams();
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                if (holder.hasRecording) {
                    layoutParams.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_rec_height);
                } else {
                    layoutParams.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height);
                }
                int margins;
                if (holder.hasRecording) {
                    margins = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_with_rec_height_negative);
                } else {
                    margins = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_without_no_recording_info_height_negative);
                }
                layoutParams.setMargins(layoutParams.getMarginStart(), 0, 0, margins);
                holder.itemOptions.setLayoutParams(layoutParams);

                holder.itemPlayer.setVisibility(View.GONE);

                if (holder.hasRecording) {
                    holder.noRecording.setVisibility(View.GONE);
                    holder.recordingOptions.setVisibility(View.VISIBLE);
                    holder.setPlayerState(false);

                    LinearLayout.LayoutParams layoutParams1 = (LinearLayout.LayoutParams) holder.itemPlayer.getLayoutParams();
                    layoutParams1.width = LinearLayout.LayoutParams.MATCH_PARENT;
                    layoutParams1.height = (int) CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height);
                    margins = (int) (CommonUtils.getDimension(context.getResources(), R.dimen.history_item_options_player_height_negative));
                    layoutParams1.setMargins(layoutParams1.getMarginStart(), 0, 0, margins);
                    holder.itemPlayer.setLayoutParams(layoutParams1);
                } else {
                    holder.recordingOptions.setVisibility(View.GONE);
                }


                // Only collapsed rows receive selection styling; the expanded path above hides the
                // check and the select delimiters.
                bindSelectionState(context, position, holder);
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }
    }

    public void setSearchQuery(String searchQuery) {
        this.searchQuery = searchQuery;
    }

    public void setItemsEnabled(boolean enabled) {
        itemsEnabled = enabled;
    }

    @Override
    public boolean isEnabled(int position) {
        // Both conditions must hold, so every row reports disabled while itemsEnabled is false.
        return itemsEnabled && super.isEnabled(position);
    }

    /**
     * True when the expanded row lies between first and last and its recording is playing.
     */
    public boolean isPlayingInRange(int first, int last) {
        DialpadViewState item = DialpadHolder.getInstance().getDialpad();
        return item != null && item.getPosition() >= first && item.getPosition() <= last
                && player != null && player.isPlaying();
    }

    /**
     * Styles a row as selected or not, based on the shared selection list. Selected rows get a
     * blue background, white name and icon tint, hidden collapsed controls and a visible check.
     * Unselected rows get the default selectable background, normal colors, restored controls and
     * a reloaded contact photo. Failures are logged to analytics with the position, the itemHolder
     * reference and the list size.
     */
    public final void bindSelectionState(Context context, int position, CallHistoryViewHolder holder) {
        try {
            holder.selected = isSelectedPosition(position);

            if (holder.selected) {
                holder.itemHolder.setBackgroundColor(ContextCompat.getColor(context, R.color.call_history_blue));
                holder.setSelectedColors(context, true, holder.callType);
                holder.setCollapsedVisibility(true, holder.hasRecording, holder.callType);
                holder.checkHolder.setVisibility(View.VISIBLE);
                holder.countryFlag.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.GONE);
                holder.avatarLineBottom.setVisibility(View.GONE);
                holder.lettersBack.setVisibility(View.GONE);
                holder.callLayoutExpanded.setVisibility(View.GONE);
                holder.selectDelimiterTop.setVisibility(View.VISIBLE);
                holder.selectDelimiterBottom.setVisibility(View.VISIBLE);
                holder.callLogTypeCircle.setVisibility(View.GONE);
            } else {
                holder.itemHolder.setBackgroundResource(R.drawable.selectable_item_bg);
                holder.setSelectedColors(context, false, holder.callType);
                holder.setCollapsedVisibility(false, holder.hasRecording, holder.callType);
                holder.checkHolder.setVisibility(View.GONE);
                holder.avatarLineTop.setVisibility(View.VISIBLE);
                holder.avatarLineBottom.setVisibility(View.VISIBLE);
                holder.selectDelimiterTop.setVisibility(View.GONE);
                holder.selectDelimiterBottom.setVisibility(View.GONE);
                holder.callLogTypeCircle.setVisibility(View.VISIBLE);
                holder.lettersBack.setVisibility(View.GONE);

                holder.avatarImage.setImageDrawable(null); // clear the previous image
                ContactPhotoTask photoTask = new ContactPhotoTask(context, holder, position);
                photoTask.execute(holder.number);

            }
        } catch (Exception ex) {
            try {
                int numel = DialpadItemRegistry.getInstance().getItems().size();
                AnalyticsLogger.logMessage("position: " + position
                        + ", itemHolder: " + holder.itemHolder
                        + ", listsize: " + numel);
            } catch (Exception ex2) {
            }
            Logger.error(ex);
        }
    }

    /**
     * Shows an ad only when all three hold: interstitials are enabled in PremiumConfig, the
     * install age has been reached, and the activity is not finishing.
     */
    public final void showInterstitial() {
        Logger.debug("showInterstitial - called");
        if (PremiumConfig.getInstance().isInterstitialsEnabled()) {
            boolean isInstallAgeReached = InterstitialAdManager
                    .getInstance().isInstallAgeReached(CallMasterApp.getInstance());
            if (isInstallAgeReached) {
                if (activity != null && !activity.isFinishing()) {
                    InterstitialAdManager.getInstance().show(activity);
                }
            }
        }
    }

    /**
     * The interstitial is attempted on every call. The rating dialog follows only when
     * AdFlags.active is false and playerError is false, so a recording that failed to play never
     * leads to it.
     */
    public final void maybeShowRating() {
        showInterstitial();
        if (!AdFlags.active && !playerError) {
            if (activity != null && !activity.isFinishing()) {
                AppRater.getInstance().maybeShowRatingDialogForced(activity);
            }
        }
    }

    /**
     * Releases any existing player, so there is never more than one, then creates an AudioPlayer
     * for filePath with this adapter as its listener. When onPrepared is called it starts
     * playback. If construction throws, player stays null and playerError is set.
     */
    public final void preparePlayer(String filePath) {

        try {
            if (player != null) {
                Logger.info("CallPlayer onCreate called with aplayer already allocated, destroying old one.");
                player.release();
                player = null;
            }
            Logger.info("CallPlayer onCreate with data: %s", filePath);
            player = new AudioPlayer(filePath, this);
        } catch (Exception ex) {
            Logger.error(ex, "CallPlayer onCreate failed while creating AudioPlayerControl");
            playerError = true;
        }
    }

    /**
     * Left-pads to two digits: 7 gives "07", 0 gives "00", 42 stays "42", and 125 stays "125".
     */
    public final String twoDigits(int n) {
        if (n == 0) {
            return "00";
        }
        if (n / 10 == 0) {
            return "0" + n;
        }
        return String.valueOf(n);
    }

    /**
     * Removes the first selected entry at position and restyles the row through the passed item's
     * holder. Returns false when position was not selected, which addToSelection uses as its
     * toggle check.
     */
    public final boolean removeFromSelection(Context context, int position, DialpadViewState item) {
        try {
            int limit = DialpadItemRegistry.getInstance().getItems().size();
            for (int i = 0; i < limit; i++) {
                DialpadViewState exItem = DialpadItemRegistry.getInstance().getItems().get(i);
                if (exItem.getPosition() == position) {
                    DialpadItemRegistry.getInstance().getItems().remove(i);

                    bindSelectionState(context, position, item.getContactInfo());
                    return true;
                }
            }
        } catch (Exception ex) {
            Logger.error(ex);
        }

        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        waveformHandler.removeCallbacks(waveformUpdater);
        timeHandler.removeCallbacks(timeUpdater);
        updatePlayPauseIcon();
        updateProgress(0);
        player.seekTo(0);
        Logger.verbose("CallPlayer finished playing");

        maybeShowRating();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Logger.debug("CallPlayer onError with what " + what + " extra " + extra);
        // playerError later keeps maybeShowRating from showing the rating dialog. Returning true
        // marks the error as handled, so MediaPlayer does not go on to call onCompletion.
        playerError = true;

        // Returning true means we've handled the error
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // Only logs; returning false leaves info events unhandled.
        Logger.info("CallPlayer onInfo with what " + what + " extra " + extra);
        return false;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Starts playback as soon as the source is ready, then refreshes the icon and starts both
        // 16 ms loops.
        Logger.info("CallPlayer onPrepared about to construct MediaController object");
        mp.start();
        updatePlayPauseIcon();
        waveformHandler.post(waveformUpdater);
        timeHandler.post(timeUpdater);
    }

    /**
     * Updates the expanded entry's holder rather than a holder passed in. It does nothing when
     * there is no expanded entry or no player.
     */
    public final void updatePlayPauseIcon() {
        DialpadViewState item = DialpadHolder.getInstance().getDialpad();
        if (item != null) {
            if (player != null) {
                if (player.isPlaying()) {
                    item.getContactInfo().playPauseIcon.setImageResource(R.drawable.history_pause);
                    item.getContactInfo().playPauseText.setText(R.string.pause);
                } else {
                    item.getContactInfo().playPauseIcon.setImageResource(R.drawable.history_play1);
                    item.getContactInfo().playPauseText.setText(R.string.btn_play);
                }
            }
        }
    }

    /**
     * Position 0 is treated as a reset: waveform progress becomes -1 and the time text is written.
     * Otherwise waveform progress is a percentage of the seek maximum (45000 of 90000 gives 50).
     * The time text then changes only when currentSeconds differs from lastSeconds, so with 16 ms
     * ticks it is rewritten about once a second.
     */
    public final void updateProgress(int position) {
        DialpadViewState item = DialpadHolder.getInstance().getDialpad();
        if (item != null) {
            item.getContactInfo().seekBar.setProgress(position);
            if (item.getContactInfo().waveformSeekBar.getSample() != null &&
                    item.getContactInfo().waveformSeekBar.getSample().length > 0) {
                if (position == 0) {
                    item.getContactInfo().waveformSeekBar.setProgress(-1);
                } else if (item.getContactInfo().seekBar.getMax() > 0) {
                    int out = (position * 100) / item.getContactInfo().seekBar.getMax();
                    item.getContactInfo().waveformSeekBar.setProgress(out);
                }
            }

            if (position == 0) {
                item.getContactInfo().currentTime.setText(formatTime(position));
                lastSeconds = 0;
            } else if (currentSeconds != lastSeconds) {
                item.getContactInfo().currentTime.setText(formatTime(position));
                lastSeconds = currentSeconds;
            }
        }
    }

    /**
     * Reuses the cached samples only when this holder's position is the one they were loaded for
     * and the cache is not empty. After row 4 has loaded, rebinding row 4 reuses the cache, while
     * row 7 starts a new load. The bar is disabled for touch, so seeking goes through seekBar.
     */
    public final void setupWaveform(CallHistoryViewHolder holder, String filePath) {
        holder.waveformSeekBar.setEnabled(false);
        Logger.debug("holder.position: %d, waveformCurrentPosition: %d, samples: %s",
                new Object[]{
                        holder.position,
                        waveformPosition,
                        (waveformSamples != null) ? waveformSamples.length : "null"
                });

        if (holder.position == waveformPosition) {
            if (waveformSamples != null && waveformSamples.length > 0) {
                holder.waveformSeekBar.setSample(waveformSamples);
                return;
            }
        }

        loadWaveform(holder, filePath);
    }

    /**
     * Hides the bar with INVISIBLE, which keeps its space, until DialpadTask's result makes it
     * visible again. Decoding runs on a new DialpadTask thread. An OutOfMemoryError while starting
     * that thread is logged, and the bar stays hidden.
     */
    public final void loadWaveform(CallHistoryViewHolder holder, String filePath) {
        holder.waveformSeekBar.setVisibility(View.INVISIBLE);
        try {
            DialpadTask task = new DialpadTask(this, filePath, holder);
            task.start();
        } catch (OutOfMemoryError e) {
            Logger.error(e);
        }
    }

    /**
     * Non-static inner class, so each holder belongs to this adapter. It caches a row's views
     * along with data from the last bind: position, selected, callType, number, hasRecording and
     * blockReason. Header holders have only nameText set.
     */
    public class CallHistoryViewHolder {

        public TextView nameText;
        public FrameLayout callButton;
        public RelativeLayout itemPlayer;

        public FrameLayout callReceived;
        public FrameLayout callVoicemail;
        public FrameLayout callMade;
        public FrameLayout callMissed;
        public FrameLayout callRejected;
        public FrameLayout callBlocked;

        public ImageView callReceivedIcon;
        public ImageView callVoicemailIcon;
        public ImageView callMadeIcon;
        public ImageView callMissedIcon;
        public ImageView callRejectedIcon;
        public ImageView callBlockedIcon;

        public LinearLayout recordingOptions;
        public LinearLayout recordingOptionsButtons;
        public LinearLayout playerButtons;
        public FrameLayout playerClose;

        public View avatarLineTop;
        public View avatarLineBottom;
        public View selectDelimiterTop;
        public View selectDelimiterBottom;

        public FrameLayout missedCallBadge;

        public TextView typeLabelAndDate;
        public ImageView countryFlag;
        /**
         * Adapter position written by bindView, and compared with waveformPosition by
         * setupWaveform.
         */
        public int position;
        public boolean selected;
        public int callType;
        public String number;
        public boolean hasRecording;
        public int blockReason;
        public FrameLayout callLogTypeCircle;
        public LinearLayout callLayoutExpanded;
        public FrameLayout noRecording;
        public TextView noRecordingText;

        public LinearLayout blockedImageFrame;
        public ImageView blockedBlacklist;
        public ImageView blockedWhitelist;
        public ImageView blockedSpam;
        public ImageView blockedUnknown;
        public ImageView blockedInternational;
        public ImageView blockedDnd;
        public ImageView blockedGeneral;
        public TextView blockedText;

        public FrameLayout avatarBlockedBg;
        public ImageView avatarBlockedImage;

        public FrameLayout optionsHorizontalLine;
        public LinearLayout optionsActions;
        public ImageView blockUnblockImage;
        public TextView blockUnblockText;

        public LinearLayout recordLayout;
        public ImageView recordImage;
        public TextView recordText;
        public RelativeLayout recordLayoutDisabled;
        public LinearLayout sendTextLayout;
        public LinearLayout blockUnblockLayout;
        public RelativeLayout blockUnblockLayoutDisabled;
        public LinearLayout whitelistLayout;
        public RelativeLayout whitelistLayoutDisabled;
        public ImageView whitelistImage;
        public TextView whitelistText;
        public LinearLayout moreInfoLayout;

        public LinearLayout playPauseLayout;
        public ImageView playPauseIcon;
        public TextView playPauseText;
        public LinearLayout rewindLayout;
        public LinearLayout forwardLayout;
        public TextView totalTime;
        public TextView currentTime;
        public SeekBar seekBar;
        public CustomWaveformSeekBar waveformSeekBar;

        public View itemView;

        public LinearLayout itemHolder;
        public FrameLayout checkHolder;
        public ImageView avatarImage;
        public RelativeLayout lettersBack;

        public LinearLayout shareLayout;
        public LinearLayout deleteLayout;
        public LinearLayout playLayout;
        public FrameLayout playButton;
        public LinearLayout itemOptions;

        /**
         * expanded hides the collapsed controls (play, missed badge, call, block frame) and shows
         * the expanded call layout. Otherwise it applies the collapsed rules for recording, missed
         * and blocked calls. setCollapsedVisibility applies the same collapsed rules but never
         * touches callLayoutExpanded.
         */
        public void setOptionsVisibility(boolean expanded, boolean hasRecording, int callType) {
            if (expanded) {
                playButton.setVisibility(View.GONE);
                missedCallBadge.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);

                callLayoutExpanded.setVisibility(View.VISIBLE);
            } else {
                callLayoutExpanded.setVisibility(View.GONE);
                if (hasRecording) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                if (callType == CallLog.Calls.MISSED_TYPE) {
                    missedCallBadge.setVisibility(View.VISIBLE);
                } else {
                    missedCallBadge.setVisibility(View.GONE);
                }
                if (callType == CallLog.Calls.BLOCKED_TYPE) {
                    callButton.setVisibility(View.GONE);
                    blockedImageFrame.setVisibility(View.VISIBLE);
                } else {
                    blockedImageFrame.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * selected hides every collapsed control. For selected rows, bindSelectionState hides
         * callLayoutExpanded separately.
         */
        public void setCollapsedVisibility(boolean selected, boolean hasRecording, int callType) {
            if (selected) {
                playButton.setVisibility(View.GONE);
                callButton.setVisibility(View.GONE);
                missedCallBadge.setVisibility(View.GONE);
                blockedImageFrame.setVisibility(View.GONE);
            } else {
                if (hasRecording) {
                    playButton.setVisibility(View.VISIBLE);
                } else {
                    playButton.setVisibility(View.GONE);
                }
                if (callType == CallLog.Calls.MISSED_TYPE) {
                    missedCallBadge.setVisibility(View.VISIBLE);
                } else {
                    missedCallBadge.setVisibility(View.GONE);
                }
                if (callType == CallLog.Calls.BLOCKED_TYPE) {
                    callButton.setVisibility(View.GONE);
                    blockedImageFrame.setVisibility(View.VISIBLE);
                } else {
                    blockedImageFrame.setVisibility(View.GONE);
                    callButton.setVisibility(View.VISIBLE);
                }
            }
        }

        /**
         * Blocked calls without a recording get the blocked background variants. All other rows
         * get the normal ones, with a different actions background depending on whether a
         * recording exists.
         */
        public void setExpandedBackground(Context context, int callType, boolean hasRecording) {
            if (callType == CallLog.Calls.BLOCKED_TYPE && !hasRecording) {
                itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
                optionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                optionsActions.setBackgroundResource(R.drawable.call_history_options_blocked_actions_bg2);
                noRecording.setBackgroundResource(R.drawable.call_history_options_blocked_no_recording_bg);
                noRecordingText.setTextColor(ContextCompat.getColor(context, R.color.call_history_options_blocked_no_recording_text));
            } else {
                itemHolder.setBackgroundResource(R.drawable.call_history_expanded_bg);
                optionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_actions_line_bg);
                if (!hasRecording) {
                    optionsActions.setBackgroundResource(R.drawable.call_history_options_actions_bg2);
                } else {
                    optionsActions.setBackgroundResource(R.drawable.call_history_options_actions_bg);
                }
                noRecording.setBackgroundResource(R.drawable.call_history_options_no_recording_bg);
                noRecordingText.setTextColor(ContextCompat.getColor(context, R.color.call_history_options_no_recording_text));
            }
        }

        /**
         * true swaps the recording option buttons for the player buttons. false does the reverse
         * and also presets the play/pause control to its pause icon and text.
         */
        public void setPlayerState(boolean playerState) {
            if (playerState) {
                recordingOptionsButtons.setVisibility(View.GONE);
                playerButtons.setVisibility(View.VISIBLE);
            } else {
                playerButtons.setVisibility(View.GONE);
                recordingOptionsButtons.setVisibility(View.VISIBLE);

                playPauseIcon.setImageResource(R.drawable.history_pause);
                playPauseText.setText(R.string.pause);
            }
        }

        /**
         * In both cases it also swaps the disabled placeholder that expandItem shows back to the
         * live whitelist action.
         */
        public void setWhitelistState(boolean inWhitelist) {
            if (inWhitelist) {
                whitelistImage.setImageResource(R.drawable.in_whitelist);
                whitelistText.setText(R.string.action_in_whitelist);
            } else {
                whitelistImage.setImageResource(R.drawable.to_whitelist);
                whitelistText.setText(R.string.action_to_whitelist);
            }
            whitelistLayoutDisabled.setVisibility(View.GONE);
            whitelistLayout.setVisibility(View.VISIBLE);
        }

        /**
         * true, the inBlacklist value from bindExpandedState, offers unblock; false offers block.
         * Either way the disabled placeholder from expandItem is hidden.
         */
        public void setBlockState(boolean animColor) {
            if (animColor) {
                blockUnblockLayoutDisabled.setVisibility(View.GONE);
                blockUnblockImage.setImageResource(R.drawable.unblock);
                blockUnblockText.setText(R.string.action_unblock);
                blockUnblockLayout.setVisibility(View.VISIBLE);
            } else {
                blockUnblockLayoutDisabled.setVisibility(View.GONE);
                blockUnblockImage.setImageResource(R.drawable.block);
                blockUnblockText.setText(R.string.action_block);
                blockUnblockLayout.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Only the icon for the row's own call type is tinted or cleared; bindView has already
         * hidden the others. Unselected missed and blocked calls get a transparent name color, and
         * blocked calls also get their own label color.
         */
        public void setSelectedColors(Context context, boolean selected, int callType) {
            if (selected) {
                nameText.setTextColor(ContextCompat.getColor(context, R.color.history_selected_name));
                typeLabelAndDate.setTextColor(Color.WHITE);

                switch (callType) {
                    case CallLog.Calls.INCOMING_TYPE:
                        callReceivedIcon.setColorFilter(Color.WHITE);
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callMadeIcon.setColorFilter(Color.WHITE);
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callMissedIcon.setColorFilter(Color.WHITE);
                        break;
                    case CallLog.Calls.VOICEMAIL_TYPE:
                        callVoicemailIcon.setColorFilter(Color.WHITE);
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        callRejectedIcon.setColorFilter(Color.WHITE);
                        break;
                    case CallLog.Calls.BLOCKED_TYPE:
                        callBlockedIcon.setColorFilter(Color.WHITE);
                        break;
                    default:
                        // Ignore
                        break;
                }
            } else {
                if (callType == CallLog.Calls.MISSED_TYPE || callType == CallLog.Calls.BLOCKED_TYPE) {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.contactsNameText2Transparent));
                } else {
                    nameText.setTextColor(ContextCompat.getColor(context, R.color.contactsNameText2));
                }
                if (callType == CallLog.Calls.BLOCKED_TYPE) {
                    typeLabelAndDate.setTextColor(ContextCompat.getColor(context, R.color.call_text_blocked));
                } else {
                    typeLabelAndDate.setTextColor(ContextCompat.getColor(context, R.color.call_history_type_label2));
                }

                switch (callType) {
                    case CallLog.Calls.INCOMING_TYPE:
                        callReceivedIcon.clearColorFilter();
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        callMadeIcon.clearColorFilter();
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        callMissedIcon.clearColorFilter();
                        break;
                    case CallLog.Calls.VOICEMAIL_TYPE:
                        callVoicemailIcon.clearColorFilter();
                        break;
                    case CallLog.Calls.REJECTED_TYPE:
                        callRejectedIcon.clearColorFilter();
                        break;
                    case CallLog.Calls.BLOCKED_TYPE:
                        callBlockedIcon.clearColorFilter();
                        break;
                    default:
                        // Ignore
                        break;
                }
            }
        }

        public void setAvatarBlockedVisible(boolean visible) {
            if (visible) {
                avatarBlockedBg.setVisibility(View.VISIBLE);
                avatarBlockedImage.setVisibility(View.VISIBLE);
            } else {
                avatarBlockedBg.setVisibility(View.GONE);
                avatarBlockedImage.setVisibility(View.GONE);
            }
        }

        /**
         * Also hides the disabled record placeholder and shows the live record action.
         */
        public void setRecordState(Context context, boolean recordState) {
            if (recordState) {
                recordImage.setImageResource(R.drawable.record);
                recordText.setText(R.string.action_recording);
                recordText.setTextColor(ContextCompat.getColor(context, R.color.call_history_options_action_text_record));
            } else {
                recordImage.setImageResource(R.drawable.record_disabled);
                recordText.setText(R.string.action_not_recording);
                recordText.setTextColor(ContextCompat.getColor(context, R.color.call_history_options_action_text_whitelist));
            }
            recordLayoutDisabled.setVisibility(View.GONE);
            recordLayout.setVisibility(View.VISIBLE);
        }
    }
}
