/*
 * Checks the start path: with the week shown, an appointment stored directly for user 1 and
 * announced with notifyChange must appear among the week's titles.
 */
package appointment;

import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The host's start shows the signed-in user's calendar, and a stored appointment shows in the week. */
public class StartTest {
    private ModuleFixture f;

    @Before
    public void setUp() throws Exception {
        f = ModuleFixture.start();
    }

    @After
    public void tearDown() throws Exception {
        f.stop();
    }

    @Test
    public void storedAppointmentShowsInTheWeekAfterARefresh() throws Exception {
        f.command("ShowAction2");
        int code = f.store("Planning meeting", ModuleFixture.at(0, 10, 0), ModuleFixture.at(0, 11, 0), 1, 0);
        f.notifyChange(1, code);
        // The refresh is asynchronous. The test polls for up to ten seconds, then rereads the
        // titles on the Swing thread for the assertion.
        f.waitFor(() -> f.weekTitles().contains("Planning meeting"), 10000);
        assertTrue(f.onEdt(() -> f.weekTitles().contains("Planning meeting")));
    }
}
