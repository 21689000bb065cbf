/*
 * A Runnable whose run calls owner.a().d(2).
 */
package appointment;

class UiUpdater implements Runnable
{
    final CalendarView owner;
    UiUpdater(final CalendarView o)
    {
        owner = o;
    }

    public void run()
    {
        owner.a().d(2);
    }
}
