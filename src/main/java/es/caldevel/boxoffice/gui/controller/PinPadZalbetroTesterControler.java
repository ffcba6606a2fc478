/*
 * Declares an empty controller class with no fields or methods.
 */
package es.caldevel.boxoffice.gui.controller;

public class PinPadZalbetroTesterControler {
}
