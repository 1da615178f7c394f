package app.absence;

import android.content.Intent;
import android.text.Editable;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belmebex.christuniversity.NewsImageEnlargedActivity;

import model.NewsItem;
import textfield.ButtonHelper;
import textfield.ClearTextHelper;
import textfield.PasswordToggleHelper;

import java.util.ArrayList;

// Runs one of several click actions, chosen by kind, on the given target.
public final class ActionClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 news image, 1 attendance toast, 3 clear text, 4 button
     * action, 2 and any other value take their own branches.
     */
    public final int kind;
    /**
     * Its runtime type must match kind, since every branch casts it without checking.
     */
    public final Object target;

    public ActionClickListener(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override public final void onClick(View v) {
        switch (kind) {
            case 0: {
                NewsImageFragment fragment = (NewsImageFragment) target;
                Intent intent = new Intent(fragment.K().getApplicationContext(), NewsImageEnlargedActivity.class);
                ArrayList<NewsItem> items = NewsFragment.newsItems;
                int index = fragment.index;
                // Both extras are read at the fragment's index, so the index must still be valid
                // in the shared list when the click arrives.
                intent.putExtra("event_image_url", items.get(index).imageUrl);
                intent.putExtra("event_title", NewsFragment.newsItems.get(index).title);
                fragment.R(intent);

                return;
            }
            case 1:
                NewsFragment newsFragment = (NewsFragment) target;
                // Shows "0" until a percentage has been stored under "percent".
                String percentage = newsFragment.prefs.getString("percent", "0");
                Toast.makeText(newsFragment.L(), "Aggregate Attendance is " + percentage + "%", Toast.LENGTH_SHORT).show();
                break;
            case 2:
                ((com.google.android.material.datepicker.l_2) target).V();
                // Nothing after V() runs on this path, so this case never reaches the break.
                throw null;
            case 3:
                ClearTextHelper holder = (ClearTextHelper) target;

                // With no EditText attached nothing is cleared and onCleared is not called.
                if (holder.editText != null) {
                    Editable editable = holder.editText.getText();
                    if (editable != null) {
                        editable.clear();
                    }
                    holder.onCleared();
                }
                break;
            case 4:
                ((ButtonHelper) target).performAction();
                break;
            default:
                PasswordToggleHelper helper = (PasswordToggleHelper) target;

                if (helper.textView != null) {
                    // The selection end is read first because replacing the transformation method
                    // can move the cursor; -1 means there is no selection and nothing is restored.
                    int cursorPosition = helper.textView.getSelectionEnd();
                    TextView view = helper.textView;
                    // Toggles the field: if it is masked now, passing null unmasks it, otherwise
                    // it is masked.
                    PasswordTransformationMethod method = (view != null && (view.getTransformationMethod() instanceof PasswordTransformationMethod)) ? null : PasswordTransformationMethod.getInstance();

                    helper.textView.setTransformationMethod(method);
                    if (cursorPosition >= 0) {
                        helper.textView.setSelection(cursorPosition);
                    }
                    helper.onToggled();
                }
                break;
        }
    }
}
