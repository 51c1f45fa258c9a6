/*
 * Searches the automatic Q&A screen for a keyword, waits for a single result row, opens it, and
 * waits until the answer screen shows the question as its title.
 */
package com.fendato.magicwand_X.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.fendato.magicwand_X.R;
import com.fendato.magicwand_X.Screens;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelfMotionTest {

    /** The auto Q&A: a search finds the question, and its row opens the answer. */
    @Test
    public void aSearchFindsTheQuestionAndItsRowOpensTheAnswer() throws Exception {
        Screens.loggedIn();
        MagicWandSelfMotion screen = Screens.open(MagicWandSelfMotion.class, new Intent());
        Screens.type(screen, R.id.magicwand_self_motion_edit, "教练");
        Screens.tap(screen, R.id.magicwand_self_motion_confirm);
        ListView list = (ListView) screen.findViewById(R.id.magicwand_self_motion_listview);
        // Exactly one row beyond the header views, so the search matched a single question.
        Screens.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == list.getHeaderViewsCount() + 1);

        // Header views come first; the first result row sits right after them.
        int row = list.getHeaderViewsCount();
        list.performItemClick(null, row, row);
        // The cast fails unless the row opened the answer screen.
        MagicWandSelfMotionItem answer = (MagicWandSelfMotionItem) Screens.next();
        TextView title = (TextView) answer.findViewById(R.id.magicwand_announcement_details_titile);
        Screens.idleUntil(() -> "如何联系教练？".equals(title.getText().toString()));
    }
}
