/*
 * VideoView whose measured size comes from the static WIDTH and HEIGHT, which VideoActivity sets
 * to the display size. getDefaultSize uses them only for unspecified specs and otherwise takes the
 * parent's size, so the video's aspect ratio is ignored.
 */
package com.alsalin.playvideo;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

public class CustomVideoView extends VideoView 
{ 
    public static int WIDTH = 0; 
    public static int HEIGHT = 0; 
    
    public CustomVideoView (Context context) 
    { 
        super (context); 
    } 
    
    public CustomVideoView (Context context, AttributeSet attrs) 
    { 
        super (context, attrs); 
    } 
    
    public CustomVideoView (Context context, AttributeSet attrs, int defStyle) 
    { 
        super (context, attrs, defStyle); 
    } 
    
    @Override 
    protected void onMeasure (int widthMeasureSpec, int heightMeasureSpec) 
    { 
        setMeasuredDimension (getDefaultSize (WIDTH, widthMeasureSpec), getDefaultSize (HEIGHT, heightMeasureSpec)); 
    } 
}
