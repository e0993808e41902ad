/*
 * Holds a card layout's share button, which ButterKnife binds by id during construction.
 */
package com.mitefen.android.util.list.viewholder;

import android.view.View;
import android.widget.ImageButton;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.mitefen.android.R;

public class ShareViewHolder {
  @BindView(R.id.share_button) public ImageButton shareButton;

  public ShareViewHolder(View view) {
    ButterKnife.bind(this, view);
  }
}
