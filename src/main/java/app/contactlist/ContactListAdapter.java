/*
 * Binds rows of a contacts cursor to list items, feeds the alphabet fast-scroll index and
 * highlights the current filter text, and manages a single expandable options panel in the list.
 * The expanded row lives in the SharedItemHolder singleton as a RowState. bindExpandedState draws
 * every row open or closed from that state, and bindView repoints it at whichever recycled views
 * now show its position. expandItem, collapseItemAt and collapseIfVisible change the shared state
 * at once and post the matching animation runnable to the handler 100 ms later. Cursors are
 * changed through swapCursor so the indexer and the adapter read the same data.
 */
package app.contactlist;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint;
import android.os.Handler;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.widget.AlphabetIndexer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import app.callrecorder.CallItemExpandAnimation;
import app.callrecorder.CallUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.FlagImageLoader;
import app.calllog.CallInfo;
import app.calllog.RowState;
import androidx.core.content.ContextCompat;
import com.nostra13.universalimageloader.core.ImageLoader;
import app.logging.Logger;
import androidx.cursoradapter.widget.CursorAdapter;

import java.util.Locale;

public class ContactListAdapter extends CursorAdapter implements SectionIndexer {
    /**
     * Runs the posted animation runnables on the thread that created the adapter, so the adapter
     * must be built on a thread with a Looper, normally the main thread.
     */
    public final Handler handler = new Handler();
    /**
     * Fragment that receives every click in a row; each clickable view carries the row's
     * ViewHolder as its tag.
     */
    public final ContactsListFragment clickListener;
    public final AlphabetIndexer alphabetIndexer;
    public final LayoutInflater inflater;
    /**
     * One span style shared by all filter highlights in titles and subtitles.
     */
    public final TextAppearanceSpan highlightSpan;
    /**
     * Substring to highlight; null or empty turns highlighting off.
     */
    public String filterText;
    /**
     * Copy of the previously expanded row, taken before the shared state is replaced or cleared
     * and read by the collapse and switch animations; null when that row was off screen.
     */
    public ContactItem expandedState = null;

    public ContactListAdapter(Context context, ContactsListFragment clickListener) {
        super(context, null, 0);
        inflater = LayoutInflater.from(context);
        String alphabet = context.getString(R.string.alphabet);
        // Sections are computed from cursor column 5 against the alphabet resource; the cursor
        // starts null and is supplied through swapCursor.
        alphabetIndexer = new AlphabetIndexer(null, 5, alphabet);
        highlightSpan = new TextAppearanceSpan(context, R.style.ContactsSearchTextHiglight);
        this.clickListener = clickListener;
    }

    /**
     * The static entry points let the posted runnables start the animations.
     */
    public static void runCollapseAnimation(ContactListAdapter adapter) {
        adapter.startCollapseAnimation();
    }

    public static void runSwitchAnimation(ContactListAdapter adapter, ContactItem state) {
        adapter.startSwitchAnimation(state);
    }

    public static void runItemOutAnimation(ContactItem contactItem) {
        startItemOutAnimation(contactItem);
    }

    /**
     * Plays the 200 ms row animation with accelerating timing on the item's options layout, after
     * its row was collapsed.
     */
    public static void startItemOutAnimation(ContactItem contactItem) {
        Animation animation = new CallItemExpandAnimation(contactItem, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        contactItem.getLayout().startAnimation(animation);
    }

    /**
     * Animates the row copied into expandedState; nothing starts when no row was copied.
     */
    private void startCollapseAnimation() {
        Animation animation = new CallItemExpandAnimation(expandedState, 200);
        animation.setInterpolator(new AccelerateInterpolator());
        if (expandedState != null) {
            expandedState.getLayout().startAnimation(animation);
        }
    }

    /**
     * Animates the previously expanded row, when a copy was taken on screen, together with the
     * newly expanded item, both for 200 ms with decelerating timing.
     */
    private void startSwitchAnimation(ContactItem item) {
        Animation animation;
        if (expandedState != null) {
            animation = new CallItemExpandAnimation(expandedState, 200);
            animation.setInterpolator(new DecelerateInterpolator());
            expandedState.getLayout().startAnimation(animation);
        }
        animation = new CallItemExpandAnimation(item, 200);
        animation.setInterpolator(new DecelerateInterpolator());
        item.getLayout().startAnimation(animation);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The holder was attached in newView, so only views created by this adapter can be bound.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.position = cursor.getPosition();
        // Column 0 is only checked to detect header rows; the title comes from column 2, the
        // avatar from column 3 and the number lookup from column 4.
        String name = cursor.getString(0);
        String note = cursor.getString(2);
        String photoUri = cursor.getString(3);
        String address = cursor.getString(4);
        // A row is a section header only when column 2 is set and columns 0, 3 and 4 are null. For
        // example, a row whose column 2 is "B" and whose other three columns are null shows "B" as
        // a header and hides every contact view.
        if (!(name != null || note == null || photoUri != null || address != null)) {
            holder.avatarFrame.setVisibility(View.GONE);
            holder.countryFlag.setVisibility(View.GONE);
            holder.titleAndNumber.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.blockedContactButton.setVisibility(View.GONE);
            holder.callLayoutExpanded.setVisibility(View.GONE);
            holder.avatarBlockedBackground.setVisibility(View.GONE);
            holder.avatarBlockedImage.setVisibility(View.GONE);
            holder.itemOptions.setVisibility(View.GONE);
            holder.headerText.setText(note);
            holder.headerText.setVisibility(View.VISIBLE);
            holder.itemHolder.setClickable(true);
            // The listener left over from a recycled contact row is removed, so tapping a header
            // does nothing.
            holder.itemHolder.setOnClickListener(null);
            holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.contact_list_header_bg));
            return;
        }
        // The lookup result supplies the subtitle, the number for the flag and the value passed to
        // the block-state check.
        CallInfo info = CallUtils.getNumberInfo(context, address);
        holder.headerText.setVisibility(View.GONE);
        // Both indexes are -1 when there is no filter text or no match, which leads to the
        // plain-text branch below.
        int filterTextIndexInName = indexOfFilterInName(note);
        int filterTextIndexInNumber = indexOfFilterInNumber(info.getDisplayName());
        if (filterTextIndexInName != -1 || filterTextIndexInNumber != -1) {
            if (filterTextIndexInName != -1) {
                try {
                    SpannableString highlightedNote = new SpannableString(note);
                    // Highlights filterText.length() characters from the match; with filter "jo"
                    // and note "Mary Jones" the index is 5, so characters 5 to 7 are styled.
                    highlightedNote.setSpan(highlightSpan, filterTextIndexInName, filterTextIndexInName + filterText.length(), 0);
                    holder.title.setText(highlightedNote);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logError(e);
                    // When the note is empty, the title falls back to the looked-up display name.
                    if (TextUtils.isEmpty(note)) {
                        holder.title.setText(info.getDisplayName());
                    } else {
                        holder.title.setText(note);
                    }
                }
            } else if (TextUtils.isEmpty(note)) {
                holder.title.setText(info.getDisplayName());
            } else {
                holder.title.setText(note);
            }
            if (filterTextIndexInNumber != -1) {
                try {
                    SpannableString highlightedText = new SpannableString(info.getDisplayName());
                    highlightedText.setSpan(highlightSpan, filterTextIndexInNumber, filterTextIndexInNumber + filterText.length(), 0);
                    holder.subtitle.setText(highlightedText);
                } catch (IndexOutOfBoundsException e) {
                    Logger.logError(e);
                    holder.subtitle.setText(info.getDisplayName());
                }
            } else {
                holder.subtitle.setText(info.getDisplayName());
            }
        } else {
            holder.title.setText("");
            if (TextUtils.isEmpty(note)) {
                holder.title.setText(info.getDisplayName());
            } else {
                holder.title.setText(note);
            }
            holder.subtitle.setText(info.getDisplayName());
        }
        holder.titleAndNumber.setVisibility(View.VISIBLE);
        // Flag and avatar are cleared first so a recycled view does not show the previous
        // contact's images while the new ones load.
        holder.countryFlag.setImageDrawable(null);
        FlagImageLoader.setFlagImage(context, holder.countryFlag, info.getNumber());
        holder.inviteLayout.setOnClickListener(clickListener);
        holder.avatarImage.setImageDrawable(null);
        try {
            // An out-of-memory error while loading the photo is logged and the avatar stays blank.
            ImageLoader.getInstance().displayImage(photoUri, holder.avatarImage, CommonUtils.getResizedOptions());
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
        }
        // Initials are the first letters of the first two whitespace-separated words. "  Ann Lee "
        // gives "A" and "L", "Ann" gives "A" and an empty second letter, an empty note shows "?",
        // and a note of only spaces leaves both blank.
        if (note == null || note.length() == 0) {
            holder.firstLetter.setText("?");
            holder.secondLetter.setText("");
        } else {
            holder.firstLetter.setText("");
            holder.secondLetter.setText("");
            String[] nameSplit = note.trim().split("\\s+");
            if (!(nameSplit == null || nameSplit.length <= 0 || nameSplit[0] == null || nameSplit[0].length() <= 0)) {
                holder.firstLetter.setText(nameSplit[0].substring(0, 1));
            }
            if (!(nameSplit == null || nameSplit.length <= 1 || nameSplit[1] == null || nameSplit[1].length() <= 0)) {
                holder.secondLetter.setText(nameSplit[1].substring(0, 1));
            }
        }
        holder.avatarFrame.setVisibility(View.VISIBLE);
        // Each clickable child gets the holder as its tag so the fragment's click handler can tell
        // which row was tapped.
        holder.itemHolder.setOnClickListener(clickListener);
        holder.itemHolder.setTag(holder);
        holder.blockUnblockLayout.setOnClickListener(clickListener);
        holder.blockUnblockLayout.setTag(holder);
        holder.infoLayout.setOnClickListener(clickListener);
        holder.infoLayout.setTag(holder);
        holder.whitelistLayout.setOnClickListener(clickListener);
        holder.whitelistLayout.setTag(holder);
        holder.blockedContactButton.setOnClickListener(clickListener);
        holder.blockedContactButton.setTag(holder);
        holder.callButton.setOnClickListener(clickListener);
        holder.callButton.setTag(holder);
        holder.callLayoutExpanded.setOnClickListener(clickListener);
        holder.callLayoutExpanded.setTag(holder);
        // The open or closed look is applied before the shared state is pointed at these views.
        bindExpandedState(context, cursor.getPosition(), holder.itemOptions, holder, info.getDisplayName());
        // Views are recycled, so when the expanded position is bound again its RowState is
        // repointed at this row's layout, container and holder; later animations then act on the
        // views now on screen.
        if (SharedItemHolder.getInstance().getItem() != null && SharedItemHolder.getInstance().getItem().getPosition() == cursor.getPosition()) {
            SharedItemHolder.getInstance().getItem().setLayout(holder.itemOptions);
            SharedItemHolder.getInstance().getItem().setContainer(holder.itemHolder);
            SharedItemHolder.getInstance().getItem().setCard(holder);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        View view;
        try {
            view = inflater.inflate(R.layout.fragment_contact_list_item, parent, false);
        } catch (OutOfMemoryError e) {
            Logger.logError(e);
            return null;
        }
        ViewHolder holder = new ViewHolder();
        // findViewById finds nothing if the layout lacks one of these ids.
        holder.title = view.findViewById(R.id.title);
        holder.subtitle = view.findViewById(R.id.text1);
        holder.countryFlag = view.findViewById(R.id.country_flag);
        holder.headerText = view.findViewById(R.id.header_text);
        holder.titleAndNumber = view.findViewById(R.id.title_and_number);
        holder.avatarImage = view.findViewById(R.id.avatar_image);
        holder.firstLetter = view.findViewById(R.id.first_letter);
        holder.secondLetter = view.findViewById(R.id.second_letter);
        holder.avatarFrame = view.findViewById(R.id.avatar_frame);
        holder.itemHolder = view.findViewById(R.id.item_holder);
        holder.itemOptions = view.findViewById(R.id.item_options);
        holder.callButton = view.findViewById(R.id.call_btn);
        holder.blockedContactButton = view.findViewById(R.id.blocked_contact_btn);
        holder.avatarBlockedBackground = view.findViewById(R.id.avatar_blocked_bg);
        holder.avatarBlockedImage = view.findViewById(R.id.avatar_blocked_image);
        holder.callLayoutExpanded = view.findViewById(R.id.call_layout_expanded);
        holder.itemOptionsHorizontalLine = view.findViewById(R.id.item_options_horizontal_line);
        holder.itemOptionsActions = view.findViewById(R.id.item_options_actions);
        holder.blockUnblockImage = view.findViewById(R.id.block_unblock_image);
        holder.blockUnblockText = view.findViewById(R.id.block_unblock_text);
        holder.inviteLayout = view.findViewById(R.id.invite_layout);
        holder.blockUnblockLayout = view.findViewById(R.id.block_unblock_layout);
        holder.blockUnblockLayoutDisabled = view.findViewById(R.id.block_unblock_layout_disabled);
        holder.infoLayout = view.findViewById(R.id.info_layout);
        holder.whitelistLayout = view.findViewById(R.id.whitelist_layout);
        holder.whitelistLayoutDisabled = view.findViewById(R.id.whitelist_layout_disabled);
        holder.whitelistImage = view.findViewById(R.id.whitelist_image);
        holder.whitelistText = view.findViewById(R.id.whitelist_text);
        // bindView reads the holder back from this tag.
        view.setTag(holder);
        return view;
    }

    @Override
    public int getCount() {
        // Without a cursor the list reports no rows, and the section lookups below return 0
        // instead of asking the indexer.
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        }
        return super.getCount();
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        } else {
            return alphabetIndexer.getPositionForSection(sectionIndex);
        }
    }

    @Override
    public int getSectionForPosition(int position) {
        Cursor cursor = getCursor();
        if (cursor == null) {
            return 0;
        } else {
            return alphabetIndexer.getSectionForPosition(position);
        }
    }

    @Override
    public Object[] getSections() {
        return alphabetIndexer.getSections();
    }

    @Override
    public Cursor swapCursor(Cursor newCursor) {
        // The indexer is pointed at the new cursor before the base class swaps it and notifies
        // observers, so section queries made during that refresh use the new data.
        alphabetIndexer.setCursor(newCursor);
        return super.swapCursor(newCursor);
    }

    /**
     * Returns true and schedules the row's out animation when the given position is the expanded
     * one. The shared state is cleared at once, so binding already draws the row closed. Any
     * exception is logged and reported as false.
     */
    public final boolean collapseItemAt(int position, ContactItem item) {
        try {
            RowState holderItem = SharedItemHolder.getInstance().getItem();
            if (holderItem != null && holderItem.getPosition() == position) {
                SharedItemHolder.getInstance().setItem(null);
                handler.postDelayed(new ItemOutAnimationRunnable(item), 100L);
                return true;
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Collapses the expanded row only if its position lies in the visible range, bounds included;
     * otherwise the shared state is left as is and false is returned.
     */
    public boolean collapseIfVisible(int firstVisiblePosition, int lastVisiblePosition) {
        Logger.logDebug("collapseExpandedItemIfVisible - firstVisiblePosition: %d, lastVisiblePosition: %d", firstVisiblePosition, lastVisiblePosition);
        if (SharedItemHolder.getInstance().getItem() == null || SharedItemHolder.getInstance().getItem().getPosition() < firstVisiblePosition || SharedItemHolder.getInstance().getItem().getPosition() > lastVisiblePosition) {
            return false;
        }
        // The shared item is copied before it is cleared, because the collapse animation runs 100
        // ms later and reads expandedState.
        expandedState = new ContactItem();
        expandedState.setLayout(SharedItemHolder.getInstance().getItem().getLayout());
        expandedState.setContainer(SharedItemHolder.getInstance().getItem().getContainer());
        expandedState.setPosition(SharedItemHolder.getInstance().getItem().getPosition());
        expandedState.setCard(SharedItemHolder.getInstance().getItem().getCard());
        expandedState.setLabel(SharedItemHolder.getInstance().getItem().getLabel());
        SharedItemHolder.getInstance().setItem(null);
        handler.postDelayed(new CollapseAnimationRunnable(this), 100L);
        return true;
    }

    /**
     * Tapping the row that is already expanded collapses it and returns false. Otherwise the item
     * becomes the expanded row and true is returned, even if scheduling its animation failed.
     */
    public boolean expandItem(int position, int firstVisiblePosition, int lastVisiblePosition, ContactItem item) {
        if (collapseItemAt(position, item)) {
            return false;
        }
        try {
            Logger.logDebug("firstVisiblePosition: " + firstVisiblePosition + ", lastVisiblePosition: " + lastVisiblePosition);
            // The old expanded row is copied only if it is on screen; off screen it is not
            // animated and expandedState becomes null.
            if (SharedItemHolder.getInstance().getItem() == null
                    || SharedItemHolder.getInstance().getItem().getPosition() < firstVisiblePosition || SharedItemHolder.getInstance().getItem().getPosition() > lastVisiblePosition) {
                expandedState = null;
            } else {
                expandedState = new ContactItem();
                expandedState.setLayout(SharedItemHolder.getInstance().getItem().getLayout());
                expandedState.setContainer(SharedItemHolder.getInstance().getItem().getContainer());
                expandedState.setPosition(SharedItemHolder.getInstance().getItem().getPosition());
                expandedState.setCard(SharedItemHolder.getInstance().getItem().getCard());
                expandedState.setLabel(SharedItemHolder.getInstance().getItem().getLabel());
            }
            try {
                SharedItemHolder.getInstance().setItem(item);
                // The block and whitelist actions show their disabled variants until
                // bindBlockButton and bindWhitelistButton re-enable them when the row is bound
                // open.
                item.getCard().blockUnblockLayout.setVisibility(View.GONE);
                item.getCard().blockUnblockLayoutDisabled.setVisibility(View.VISIBLE);
                item.getCard().whitelistLayout.setVisibility(View.GONE);
                item.getCard().whitelistLayoutDisabled.setVisibility(View.VISIBLE);
                handler.postDelayed(new ItemAnimationRunnable(this, item), 100L);
            } catch (Exception e) {
                Logger.logError(e);
            }
            return true;
        } catch (Exception e) {
            Logger.logError(e);
        }
        return false;
    }

    /**
     * Case-insensitive search in the default locale; returns -1 when the filter text is empty or
     * the note is null.
     */
    public final int indexOfFilterInName(String itemNote) {
        if (!TextUtils.isEmpty(filterText) && itemNote != null) {
            return itemNote.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Same search on the looked-up display name; unlike indexOfFilterInName, it needs a non-null
     * argument whenever filter text is set.
     */
    public final int indexOfFilterInNumber(String itemNote) {
        if (!TextUtils.isEmpty(filterText)) {
            return itemNote.toLowerCase(Locale.getDefault()).indexOf(filterText.toLowerCase(Locale.getDefault()));
        }
        return -1;
    }

    /**
     * Draws one row open or closed from the shared state; the number is used only for the
     * block-state lookup of closed rows. Errors are logged and can leave the row partly updated.
     */
    public final void bindExpandedState(Context context, int itemPosition, LinearLayout itemOptions, ViewHolder holder, String number) {
        try {
            final RowState holderItem = SharedItemHolder.getInstance().getItem();
            boolean isItemExpanded = holderItem != null && holderItem.getPosition() == itemPosition;
            // Blocked styling, call buttons and colors are reset first because a recycled view may
            // still carry another row's state.
            holder.avatarBlockedBackground.setVisibility(View.GONE);
            holder.avatarBlockedImage.setVisibility(View.GONE);
            holder.blockedContactButton.setVisibility(View.GONE);
            holder.callLayoutExpanded.setVisibility(View.GONE);
            holder.callButton.setVisibility(View.GONE);
            holder.title.setTextColor(context.getResources().getColor(R.color.contactsNameText3));
            holder.subtitle.setTextColor(context.getResources().getColor(R.color.contactsGreen));
            holder.subtitle.setPaintFlags(holder.subtitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            if (isItemExpanded) {
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_options_height)));
                params.setMargins(0, 0, 0, 0);
                itemOptions.setLayoutParams(params);
                // The shared item's isExpanded() value serves as the blocked flag and isChecked()
                // as the whitelist flag.
                boolean isBlocked = SharedItemHolder.getInstance().getItem().isExpanded();
                itemOptions.setVisibility(View.VISIBLE);
                holder.callLayoutExpanded.setVisibility(View.VISIBLE);
                holder.bindBlockedState(context, isBlocked);
                holder.bindBlockButton(isBlocked);
                holder.bindWhitelistButton(SharedItemHolder.getInstance().getItem().isChecked());
            } else {
                // A closed row gets its blocked state from a BlockStateTask started for this
                // position and number.
                new BlockStateTask(context, holder, itemPosition).execute(new String[]{number});
                holder.itemHolder.setBackground(ContextCompat.getDrawable(context, R.drawable.selectable_item_bg));
                itemOptions.setVisibility(View.GONE);
                // The panel keeps its full height but gets the negative bottom margin, so open and
                // closed rows differ only in margin and visibility.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_options_height)));
                params.setMargins(0, 0, 0, (int) (CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_options_height_negative)));
                itemOptions.setLayoutParams(params);
            }
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Takes effect for rows bound after the call; it does not refresh the list by itself.
     */
    public void setFilterText(String filterText) {
        this.filterText = filterText;
    }

    /**
     * Caches a row's child views, filled once in newView and reused on every bind.
     */
    public static class ViewHolder {
        /**
         * Cursor position of the row last bound into these views.
         */
        public int position;
        public TextView title;
        public TextView subtitle;
        public ImageView countryFlag;
        public TextView headerText;
        public LinearLayout titleAndNumber;
        public ImageView avatarImage;
        public TextView firstLetter;
        public TextView secondLetter;
        public RelativeLayout avatarFrame;
        public LinearLayout itemHolder;
        public LinearLayout itemOptions;
        public FrameLayout callButton;
        public LinearLayout blockedContactButton;
        public FrameLayout avatarBlockedBackground;
        public ImageView avatarBlockedImage;
        public LinearLayout callLayoutExpanded;
        public FrameLayout itemOptionsHorizontalLine;
        public LinearLayout itemOptionsActions;
        public ImageView blockUnblockImage;
        public TextView blockUnblockText;
        public LinearLayout inviteLayout;
        public LinearLayout blockUnblockLayout;
        public RelativeLayout blockUnblockLayoutDisabled;
        public LinearLayout infoLayout;
        public LinearLayout whitelistLayout;
        public RelativeLayout whitelistLayoutDisabled;
        public ImageView whitelistImage;
        public TextView whitelistText;

        public ViewHolder() {
        }

        /**
         * Blocked rows get the avatar overlay, a faded name and a struck-through number; the other
         * branch restores the defaults. The strike flag is cleared with a mask so other paint
         * flags stay set.
         */
        public void bindBlockedState(Context context, boolean isBlocked) {
            if (isBlocked) {
                avatarBlockedBackground.setVisibility(View.VISIBLE);
                avatarBlockedImage.setVisibility(View.VISIBLE);

                title.setTextColor(context.getResources().getColor(R.color.contactsNameText3Transparent));
                subtitle.setTextColor(context.getResources().getColor(R.color.blocked_contact_number));
                subtitle.setPaintFlags(subtitle.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                avatarBlockedBackground.setVisibility(View.GONE);
                avatarBlockedImage.setVisibility(View.GONE);

                title.setTextColor(context.getResources().getColor(R.color.contactsNameText3));
                subtitle.setTextColor(context.getResources().getColor(R.color.contactsGreen));
                subtitle.setPaintFlags(subtitle.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
        }

        /**
         * Picks the backgrounds, icon and label for a blocked or unblocked row, then shows the
         * enabled action and hides its disabled placeholder.
         */
        public void bindBlockButton(boolean isBlocked) {
            if (isBlocked) {
                itemHolder.setBackgroundResource(R.drawable.call_history_blocked_expanded_bg);
                itemOptionsHorizontalLine.setBackgroundResource(R.drawable.call_history_options_blocked_actions_line_bg);
                itemOptionsActions.setBackgroundResource(R.drawable.contact_list_options_blocked_actions_bg);
                blockUnblockImage.setImageResource(R.drawable.unblock);
                blockUnblockText.setText(R.string.action_unblock);
            } else {
                itemHolder.setBackgroundResource(R.drawable.contact_list_expanded_bg);
                itemOptionsHorizontalLine.setBackgroundResource(R.drawable.contact_list_options_actions_line_bg);
                itemOptionsActions.setBackgroundResource(R.drawable.contact_list_options_actions_bg);
                blockUnblockImage.setImageResource(R.drawable.block);
                blockUnblockText.setText(R.string.action_block);
            }
            blockUnblockLayoutDisabled.setVisibility(View.GONE);
            blockUnblockLayout.setVisibility(View.VISIBLE);
        }

        /**
         * Shows the in-whitelist or add-to-whitelist icon and label, then re-enables the action.
         */
        public void bindWhitelistButton(boolean isWhitelisted) {
            if (isWhitelisted) {
                whitelistImage.setImageResource(R.drawable.in_whitelist);
                whitelistText.setText(R.string.action_in_whitelist);
            } else {
                whitelistImage.setImageResource(R.drawable.to_whitelist);
                whitelistText.setText(R.string.action_to_whitelist);
            }
            whitelistLayoutDisabled.setVisibility(View.GONE);
            whitelistLayout.setVisibility(View.VISIBLE);
        }
    }
}
