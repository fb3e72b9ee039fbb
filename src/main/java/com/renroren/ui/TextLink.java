/*
 * Underlined text view that acts on click: a set link action receives the view, and otherwise a
 * set Uri is opened with an ACTION_VIEW intent. The Uri may come from the first TextLink styleable
 * attribute at inflation.
 */
package com.renroren.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.util.Consumer;

import app.radar.StyleableAttrs;

public class TextLink extends AppCompatTextView
{
    public Uri link;
    public Consumer<TextLink> linkAction;

    public TextLink( Context context, AttributeSet attrs )
    {
        super( context, attrs );

        TypedArray array = context.obtainStyledAttributes( attrs, StyleableAttrs.TextLink );
        try
        {
             // Index 0 of the styled attributes is read as a string; when it is absent the view
             // starts without a link.
             String link = array.getString( 0 );
             if( link != null )
                 setLink( Uri.parse(link) );
        }
        finally
        {
            // Recycling in finally returns the TypedArray even when parsing the Uri throws.
            array.recycle();
        }

        setPaintFlags( getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        setOnClickListener( clickListener );
    }

    public Uri getLink()
    {
        return link;
    }

    public void setLink( Uri link )
    {
        this.link = link;
    }

    public void setLinkAction( Consumer<TextLink> action )
    {
        linkAction = action;
    }

    public final OnClickListener clickListener = new OnClickListener()
    {
        @Override
        public void onClick( View v )
        {
            // The link action takes precedence over the Uri; with neither set, a click does
            // nothing.
            if( linkAction != null )
                linkAction.accept( TextLink.this );
            else if( link != null )
                getContext().startActivity(new Intent(Intent.ACTION_VIEW).setData(link));
        }
    };
}
