/*
 * A Runnable that refreshes the owner's left and right time grids when run.
 */
package appointment;

class ViewRefresher implements Runnable {
    final DayPlannerPanel owner;

    ViewRefresher(DayPlannerPanel owner) {
        this.owner = owner;
    }

    public void run() {
        owner.leftTimeGrid.refresh();
        owner.rightTimeGrid.refresh();
    }
}
