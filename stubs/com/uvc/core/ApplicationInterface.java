// Stand-in for the host framework's ApplicationInterface (com.uvc.core): only the outer name of the
// module and pluggable-panel kinds.
package com.uvc.core;

public interface ApplicationInterface {

    enum ModuleType { CALENDAR, CONTACT, DASHBOARD, INBOX, PROJECT, TASK }

    enum PluggablePanelType { APPOINTMENTFRAME }
}
