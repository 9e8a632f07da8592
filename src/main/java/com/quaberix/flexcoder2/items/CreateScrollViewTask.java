/*
 * Builds the scrolling container of an ItemGroup on the UI thread: a full-size ScrollView is added
 * to the group, and a full-size RelativeLayout is put inside it as contentLayout. Once
 * contentLayout is set, ItemGroup.addView sends later children into it instead of into the group.
 * Exceptions are printed and swallowed, which can leave the group with a ScrollView but no
 * contentLayout.
 */
package com.quaberix.flexcoder2.items;

import android.widget.RelativeLayout;
import android.widget.ScrollView;

final class CreateScrollViewTask implements Runnable
{
    final ItemGroup owner;

    CreateScrollViewTask(ItemGroup itemgroup)
    {
        owner = itemgroup;
    }

    public final void run()
    {
        try
        {
            owner.scrollView = new ScrollView(WidgetBase.appContext);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            owner.scrollView.setVerticalScrollBarEnabled(owner.verticalScrollBar);
            owner.scrollView.setHorizontalScrollBarEnabled(owner.horizontalScrollBar);

            // The ScrollView must be added before contentLayout is assigned; while contentLayout
            // is null, ItemGroup.addView places this view in the group itself rather than inside
            // its own content layout.
            owner.addView(owner.scrollView, params);

            // Add content layout to ScrollView.
            owner.contentLayout = new RelativeLayout(WidgetBase.appContext);

            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT);

            owner.scrollView.addView(owner.contentLayout, params);
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }
}
