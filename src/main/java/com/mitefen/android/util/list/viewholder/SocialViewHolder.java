/*
 * Shows a social event row: the acting user's avatar, which reports that user to the listener when
 * tapped, and an action line followed by a smaller elapsed-time suffix. asyncListener is public
 * for callers that generate a Palette. When a palette arrives it tints the detail container and
 * its triangle pointer with the same color, so the two always match.
 */
package com.mitefen.android.util.list.viewholder;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.palette.graphics.Palette;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;
import com.mitefen.android.social.UserSnapshot;
import com.mitefen.android.util.DateUtils;
import com.mitefen.android.util.list.OnUserClickedListener;
import com.mitefen.android.util.ui.Utils;
import com.mitefen.android.widgets.TriangleShapeView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.joda.time.DateTime;

public class SocialViewHolder {
  @BindView(R.id.triangle_pointer) public TriangleShapeView trianglePointer;
  @BindView(R.id.social_events_detail_container) public View socialEventsDetailContainer;
  @BindView(R.id.actor_avatar) public CircleImageView actorAvatar;
  @BindView(R.id.action_text) public TextView actionTextView;

  public final Palette.PaletteAsyncListener asyncListener = new Palette.PaletteAsyncListener() {
    @Override
    public void onGenerated(Palette palette) {
      // Fallback chain: the dark muted swatch, else the muted swatch, else the
      // ingredient_dark_grey resource color.
      int color = palette.getDarkMutedColor(
          palette.getMutedColor(
              ContextCompat.getColor(socialEventsDetailContainer.getContext(), R.color.ingredient_dark_grey)));
      socialEventsDetailContainer.setBackgroundColor(color);
      trianglePointer.setFillColor(color);
    }
  };

  public SocialViewHolder(View view) {
    ButterKnife.bind(this, view);
  }

  public void bindViews(UserSnapshot actor, String actionText, DateTime date, final OnUserClickedListener listener) {
    final UserSnapshot currentActor = actor;

    // actor must be non-null, since getPhoto is called on it directly.
    Utils.load(actorAvatar, actor.getPhoto(), null);

    actorAvatar.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (listener != null) {
          listener.onUserClicked(currentActor);
        }
      }
    });

    String dateAgo = DateUtils.getPrettyElapsedDate(date);
    String verb = actionText;

    // Example: "liked" and "2 hours ago" give "liked   2 hours ago". The span runs from index 5 to
    // the end, so the three spaces and the date draw at 75% size. actionText must be non-null for
    // verb.length().
    String actionWithDate = verb + "   " + dateAgo;
    Spannable span = new SpannableString(actionWithDate);
    span.setSpan(new RelativeSizeSpan(0.75f), verb.length(), actionWithDate.length(), 0);
    actionTextView.setText(span);
  }
}
