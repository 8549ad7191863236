package com.dalleren.melronia;

import static org.junit.Assert.assertTrue;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import com.dalleren.melronia.fr.R;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheFirstGroupsChannelNames() throws Exception {
        MainActivity activity = GuideTestSupport.startApp();
        assertTrue(GuideTestSupport.waitFor(() -> {
            GridView grid = activity.findViewById(R.id.gridview);
            return grid != null && grid.getChildCount() > 0;
        }));
        List<String> texts = new ArrayList<>();
        GuideTestSupport.texts(activity.getWindow().getDecorView(), texts);
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Principales", "TF1", "France 2", "M6")));
    }
}
