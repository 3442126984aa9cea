/*
 * Describes one configuration parameter in the settings window: it supplies a caption and an
 * editor component, loads its value with readFromManager, saves it with writeToManager (which may
 * throw) and reports edits through wasChanged.
 */
package pl.com.galnolix.config.editors;

import java.awt.Component;

/**
 * Parametr konfiguracji edytowany w oknie ustawień: komponent edytora i zapis/odczyt przez IParamManager.
 */
public interface IParam {

  String getCaption();

  Component getEditor();

  /** Opis bieżącej wartości (do listy parametrów). */
  String getValueDescription();

  /** Ustawia wartość domyślną w edytorze. */
  void setDefault();

  void readFromManager();

  void writeToManager() throws Exception;

  boolean isEditing();

  boolean isHeader();

  /** Zgłasza zmianę wartości do menedżera. */
  void wasChanged();
}
