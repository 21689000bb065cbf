/*
 * Applies the result of a contact-link dialog to the appointment view after the dialog closes, and
 * does nothing if the dialog was not accepted.
 */
package appointment;

class AddressBookRefreshTask implements Runnable {
    final AppointmentView owner;
    final common.ContactLinkDialog addressBookTask;

    AddressBookRefreshTask(AppointmentView container, common.ContactLinkDialog task) {
        owner = container;
        addressBookTask = task;
    }
    @Override
    public void run() {
        if (addressBookTask.isAccepted()) {
            owner.contactLinks = addressBookTask.getSelection();
            common.ContactLinkDialog.loadLinks(owner.addressBookField, owner.contactLinks, owner.application.getAddressBookModule());
            // The contact bar is shown only when at least one link is selected, and a null
            // selection hides it.
            owner.contactBar.setVisible((owner.contactLinks != null) && (owner.contactLinks.length > 0));
        }
    }
       
}
