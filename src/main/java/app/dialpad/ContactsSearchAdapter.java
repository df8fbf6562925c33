/*
 * Binds a contacts cursor to list rows, reading the name from column 2, the avatar URI from column
 * 3 and the number from column 4. newView builds a ViewHolder stored in the row's tag, and
 * bindView fills it from the current cursor position. The second line of each row shows the
 * display name that CallUtils returns for the number, with the text set through setQuery
 * highlighted case-insensitively. Rows also get a country flag, an avatar image, up to two
 * initials, and a taller layout for the last row.
 */
package app.dialpad;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.cursoradapter.widget.CursorAdapter;

import com.nostra13.universalimageloader.core.ImageLoader;

import app.callrecorder.CallUtils;
import app.callrecorder.CommonUtils;
import app.callrecorder.FlagImageLoader;
import app.calllog.CallInfo;
import app.logging.Logger;

import com.zenrelix.call.blocker.caller.id.callmaster.R;

import java.util.Locale;

/**
 * Adapter for contact search results that highlights the matched query text
 */
public class ContactsSearchAdapter extends CursorAdapter {

	public LayoutInflater inflater;
    /**
     * A single span instance reused for every highlighted row.
     */
    public TextAppearanceSpan highlightSpan;
    /**
     * A null or empty query disables highlighting.
     */
    public String query;

    public ContactsSearchAdapter(Context context) {
        super(context, null, 0);

        inflater = LayoutInflater.from(context);        
        highlightSpan = new TextAppearanceSpan(context, R.style.DialpadSearchTextHiglight);
	}
	
	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        ViewHolder viewHolder = (ViewHolder) view.getTag();
        String displayName = cursor.getString(2);
        String number = cursor.getString(4);
        String avatar = cursor.getString(3);

        CallInfo callInfo = CallUtils.getNumberInfo(context, number);
        // -1 when there is no match or the query is empty, which shows the plain text.
        int start = indexOfQuery(callInfo.getDisplayName());
		try 
		{    
            if (start == -1) {
                viewHolder.numberView.setText(callInfo.getDisplayName());
            }
            else
            // Hightlight the name or number
            {
                try {
                    SpannableString str = new SpannableString(callInfo.getDisplayName());
                    // The span covers query.length() characters from start, but lower-casing can
                    // change string length for some characters, so the end may pass the text; that
                    // case is caught below and falls back to plain text.
                    str.setSpan(
                        highlightSpan, 
                        start,
                        query.length() + start,
                        0);
                    viewHolder.numberView.setText(str);
                }
                catch (IndexOutOfBoundsException e) {
                    Logger.logException(e);
                    viewHolder.numberView.setText(callInfo.getDisplayName());
                }

			}
			
			viewHolder.nameView.setText(displayName);
			
			// Cleared before the image loads start so a recycled row does not keep showing the
			// previous row's flag or avatar.
			viewHolder.flagView.setImageDrawable(null);
			FlagImageLoader.setFlagImage(context, viewHolder.flagView, callInfo.getNumber());			
			viewHolder.avatarView.setImageDrawable(null);
			ImageLoader.getInstance().displayImage(avatar, viewHolder.avatarView, CommonUtils.getResizedOptions());

            if (displayName != null && displayName.length() != 0) {
                viewHolder.firstLetterView.setText("");
                viewHolder.secondLetterView.setText("");

                // Initials come from the first two whitespace-separated words, so "Alpha Beta
                // Gamma" gives A and B. Leading spaces are trimmed first.
                String[] dotByArray = displayName.trim().split("\\s+");
                if (dotByArray != null && dotByArray.length > 0) {
                    // A name made only of spaces trims to one empty word, so both initials stay
                    // blank rather than showing "?".
                    if (dotByArray[0] != null && dotByArray[0].length() > 0) {
                        viewHolder.firstLetterView.setText(dotByArray[0].substring(0, 1));
                    }
                    if (dotByArray.length > 1 && dotByArray[1] != null && dotByArray[1].length() > 0) {
                        viewHolder.secondLetterView.setText(dotByArray[1].substring(0, 1));
                    }
                }
            }
            else {
                viewHolder.firstLetterView.setText("?");
                viewHolder.secondLetterView.setText("");
            }

            view.setClickable(false);

            // Only the last row gets the taller height and bottom padding; every other row is
            // reset explicitly because list rows are recycled and may have been last before.
            if (cursor.getPosition() == cursor.getCount() - 1) {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_height_last)));
                view.setPadding(0,
                        0, 0,
                        (int)CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_padding_bottom_last));
            }
            else {
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, (int)CommonUtils.getDimension(context.getResources(), R.dimen.contact_list_item_height)));
                view.setPadding(0,
                        0, 0,
                        0);
            }

            viewHolder.nameView.setTextColor(ContextCompat.getColor(context, R.color.settings_black));
            viewHolder.numberView.setTextColor(ContextCompat.getColor(context, R.color.settings_black_transparent));

        }
        catch (Exception ex) {
            // On any failure the error is logged and the row keeps whatever was bound before it.
            Logger.logException(ex);
        }
	}

	/**
	 * Holds the views of a list item
	 */
	public class ViewHolder {
		public TextView nameView;
		public TextView numberView;
		public ImageView flagView;
		public ImageView avatarView;
        public TextView firstLetterView;
        public TextView secondLetterView;
	}	
	
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		// bindView reads this ViewHolder from the tag, so every row it binds must be created here.
		View row = inflater.inflate(R.layout.contact_list_item, parent, false);
		ViewHolder viewHolder = new ViewHolder();
        viewHolder.nameView = row.findViewById(R.id.title);
        viewHolder.numberView = row.findViewById(R.id.text1);
		viewHolder.flagView = row.findViewById(R.id.country_flag);
		viewHolder.avatarView = row.findViewById(R.id.avatar_image);
        viewHolder.firstLetterView = row.findViewById(R.id.first_letter);
        viewHolder.secondLetterView = row.findViewById(R.id.second_letter);
        row.setTag(viewHolder);

		return row;
	}

	@Override
	public int getCount() {
		// With no cursor set, the list reports zero rows.
		if (getCursor() == null)
			return 0;		
		else		
			return super.getCount();
	}

    /**
     * Case-insensitive position of the query in name using the default locale; for example, name
     * "Bob Smith" with query "sm" gives 4, and no match or an empty query gives -1.
     */
    public final int indexOfQuery(String name) {        

        if (!TextUtils.isEmpty(query))
            return name.toLowerCase(Locale.getDefault()).indexOf(query.toLowerCase(Locale.getDefault()));
        else
            return -1;           
    }

    public void setQuery(String param) {
        query = param;
    }
}
