/*
 * Single-method callback that hands an InfoVacancyDto to its implementer.
 */
package net.cytenix.minjus.model.listeners;

import net.cytenix.minjus.model.dto.info.InfoVacancyDto;

public interface InfoVacancyClickedListener {

    void onVacancyClicked(InfoVacancyDto vacancy);
}
