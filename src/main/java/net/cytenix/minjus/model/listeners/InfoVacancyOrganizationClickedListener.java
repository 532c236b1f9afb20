/*
 * Single-method callback that passes only a name String, not a DTO.
 */
package net.cytenix.minjus.model.listeners;

public interface InfoVacancyOrganizationClickedListener {

    void onVacancyOrganizationClicked(String name);
}
