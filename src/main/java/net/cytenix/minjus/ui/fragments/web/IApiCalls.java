package net.cytenix.minjus.ui.fragments.web;

/**
 * Webview callback to client API implementation.
 */
public interface IApiCalls {

    /**
     * Display dialogue to let user decide if also the phone application
     * should be opened to dial the supplied number.
     *
     * @param phoneNumber
     */
    void displayPhoneDial(String phoneNumber);

    /**
     * Send an email with native application.
     * @param email
     */
    void sendEmail(String email);

    /**
     * Download a resource and saves it to external storage.
     * Once download has completed, optionally display resource in an external application.
     * @param downloadUrl
     */
    void downloadFile(String downloadUrl);

    /**
     * Create a calendar entry in the Android devices calendar.
     * @param startDate
     * @param endDate
     * @param title
     * @param note
     * @param location
     */
    void setCalendarAppointment(String startDate, String endDate, String title, String note, String location);

    /**
     * Display button in native navigation for the currently displayed page.
     * @param button
     * @param show
     */
    void showBackButton(String button, boolean show);

    /**
     * Display logout button in native navigation for the currently displayed page.
     * @param show true to display logout button
     */
    void showLogoutButton(boolean show);

    /**
     * Retrieve push notification token of this device.
     * @return return push notification token
     */
    String getDeviceToken();

    /**
     * Simple interface from api call to show toast.
     * @param message
     */
    void showToast(String message);

}
