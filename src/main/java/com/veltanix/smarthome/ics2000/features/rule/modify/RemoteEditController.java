package com.veltanix.smarthome.ics2000.features.rule.modify;

/**
 * Holds the view model that RemoteEditActivity keeps across recreation.
 */
final class RemoteEditController {

    RemoteEditViewModel viewModel;
}
