/*
 * Inflates a comment-editing layout into itself and keeps references to an image, a name label, a
 * comment text field and five photo image views. Each of the five photo views uses this view as
 * its click listener.
 */
package com.norronor.freebuy.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.norronor.freebuy.R;

public class CommentGoodView extends FrameLayout implements View.OnClickListener{

    private ImageView mImage;

    private TextView mName;

    private EditText mCommentContent;

    private ImageView  mPhoto1;
    private ImageView  mPhoto2;
    private ImageView  mPhoto3;
    private ImageView  mPhoto4;
    private ImageView  mPhoto5;

    public CommentGoodView(Context context) {
        // Both shorter constructors chain to the three-argument one, which does all the setup.
        this(context, null);
    }

    public CommentGoodView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommentGoodView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Passing this as the root attaches the inflated layout as children, so the findViewById
        // calls below search those children.
        inflate(context, R.layout.item_comment_edit, this);
        mImage = (ImageView) findViewById(R.id.image);
        mName  = (TextView) findViewById(R.id.name);
        mCommentContent = (EditText) findViewById(R.id.comment_content);
        mPhoto1 = (ImageView) findViewById(R.id.photo1);
        mPhoto1.setOnClickListener(this);
        mPhoto2 = (ImageView) findViewById(R.id.photo2);
        mPhoto2.setOnClickListener(this);
        mPhoto3 = (ImageView) findViewById(R.id.photo3);
        mPhoto3.setOnClickListener(this);
        mPhoto4 = (ImageView) findViewById(R.id.photo4);
        mPhoto4.setOnClickListener(this);
        mPhoto5 = (ImageView) findViewById(R.id.photo5);
        mPhoto5.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
