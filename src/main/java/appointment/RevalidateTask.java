/*
 * Runnable that revalidates the given table when run.
 */
package appointment;

class RevalidateTask implements Runnable {
    final CalendarTable table;

    RevalidateTask(CalendarTable table) {

        this.table = table;
    }

    public void run() {
        table.revalidate();
    }
}
