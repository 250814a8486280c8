package com.veltanix.smarthome.ics2000.features.rule.modify;

/**
 * Holds the view model that SecurityStateEditActivity keeps across recreation.
 */
public final class SecurityStateEditController {

    SecurityStateEditViewModel viewModel;
}
