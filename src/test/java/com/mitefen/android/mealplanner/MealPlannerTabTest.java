package com.mitefen.android.mealplanner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.viewpager.widget.ViewPager;

import com.mitefen.android.HomescreenActivity;
import com.mitefen.android.R;
import com.mitefen.android.base.SignedInUser;
import com.mitefen.android.mealplanner.model.MealPlanDay;
import com.mitefen.android.mealplanner.model.api.MealPlanItem;
import com.mitefen.android.mealplanner.model.api.MealPlanNoteItem;
import com.mitefen.android.mealplanner.view.MealPlannerViewFragment;
import com.mitefen.android.mealplanner.model.service.MealPlanSyncJobIntentService;
import com.mitefen.android.search.FeedsStub;
import com.mitefen.android.testing.JobWork;

import org.joda.time.LocalDate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import stubs.server.Store;

/** The meal planner tab on the home screen, signed in as ana_cooks against the stub. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // a tall screen: the days lie below the home app bar
public class MealPlannerTabTest {

    private SignedInUser user;

    @Before
    public void setUp() throws Exception {
        user = new SignedInUser("ana_cooks");
    }

    @After
    public void tearDown() {
        user.stop();
    }

    @Test
    public void noteAddedToADayReachesTheStubAndShowsOnThatDay() throws Exception {
        HomescreenActivity home = Robolectric.buildActivity(HomescreenActivity.class).setup().get();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(6);
        FeedsStub.waitFor(() -> true);

        // what the add dialog hands its listener when the user saves a note
        MealPlanNoteItem note = new MealPlanNoteItem("Pizza night");
        note.setDate(LocalDate.now().plusDays(2));
        home.getMealPlanController().onMealPlanItemAdded(note);
        JobWork.runAll();
        FeedsStub.waitFor(() -> FeedsStub.texts(home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag").getView()).contains("Pizza night"));

        List<String> stub = new ArrayList<>();
        for (Store.PlanItem p : user.server.store().planItems) if (p.userId == 101 && p.text != null) stub.add(p.date + " " + p.text);
        assertEquals(List.of("2024-05-07 Leftover soup", note.date + " Pizza night"), stub);
        MealPlannerViewFragment view = (MealPlannerViewFragment) home.getSupportFragmentManager().findFragmentByTag("MealPlannerViewFragmentTag");
        assertTrue(FeedsStub.texts(view.getView()).contains("Pizza night"));
        for (MealPlanDay day : view.list) {
            for (MealPlanItem item : day.items) {
                if (item instanceof MealPlanNoteItem && "Pizza night".equals(((MealPlanNoteItem) item).text)) assertEquals(note.getDate(), day.date);
            }
        }
    }
}
