/*
 * Applies an accepted category dialog's selection to the view through loadField with key 3. A
 * declined dialog or a null selection changes nothing.
 */
package appointment;

class InputRefreshTask implements Runnable {

    final AppointmentView owner;
    final common.CategoryDialog inputReader;
    
    InputRefreshTask(AppointmentView container, common.CategoryDialog task) {
        owner = container;
        inputReader = task;
    }
    @Override
    public void run() {
        if (!inputReader.isAccepted()) return;
        String updated = inputReader.getSelection();
        if (updated != null) {
            owner.loadField(3, updated);
        }
    }
    
}
