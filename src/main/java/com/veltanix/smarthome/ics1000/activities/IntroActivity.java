/*
 * A four-page tutorial that swaps pages into the slot held by the layout's `intro_contents` view.
 * `introID` counts pages from 1 to 4; next or done moves it forward and back moves it back.
 * Advancing past page 4 closes the activity. The action bar's back, next and done buttons are
 * shown or hidden to match the current page.
 */
package com.veltanix.smarthome.ics1000.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.calex.smarthome.R;
import com.veltanix.smarthome.commons.activities.TraceableActivity;
import com.veltanix.smarthome.views.CustomActionBar;

public class IntroActivity extends TraceableActivity implements CustomActionBar.ActionBarListener {
  private CustomActionBar actionBar;
  private ViewGroup parent;
  private int introID;
  private View[] contents;
  private int contentsIndex;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.intro_view5);

    actionBar = (CustomActionBar) findViewById(R.id.action_bar);
    actionBar.hideBackButton();
    actionBar.hideActionButton();
    actionBar.showNextButton();
    actionBar.setViewListener(this);

    final View contentsView = findViewById(R.id.intro_contents);
    ViewGroup.LayoutParams params = contentsView.getLayoutParams();

    // The screen starts on the page built into the layout, which counts as page 1; contents[0] is
    // placed only when the user returns to page 1.
    introID = 1;
    parent = (ViewGroup) contentsView.getParent();
    // Page swaps remove and re-add the child at this index, so the slot keeps its place among its
    // siblings.
    contentsIndex = parent.indexOfChild(contentsView);

    contents = new View[4];
    contents[0] = getLayoutInflater().inflate(R.layout.intro_view1, parent, false);
    contents[1] = getLayoutInflater().inflate(R.layout.intro_view2, parent, false);
    contents[2] = getLayoutInflater().inflate(R.layout.intro_view3, parent, false);
    contents[3] = getLayoutInflater().inflate(R.layout.intro_view4, parent, false);

    // Each page takes the placeholder's layout params so it fills the same area.
    for (View view : contents) {
      view.setLayoutParams(params);
    }
  }

  @Override
  public final void onDonePressed() {
    introID++;
    // Pressing done on page 4 raises introID to 5 and closes the tutorial.
    if (introID == 5) {
      finish();
    } else {
      updateIntroScreen();
    }
  }

  @Override
  public final void onAddPressed() {
  }

  @Override
  public final void onEditPressed() {
  }

  @Override
  public void onBackPressed() {
    // Back never goes below page 1 and does not call super, so the back key alone does not leave
    // the tutorial.
    if (--introID < 1) {
      introID = 1;
    }
    updateIntroScreen();
  }

  private void updateIntroScreen() {
    switch (introID) {
      case 1: {
        actionBar.hideBackButton();
        parent.removeViewAt(contentsIndex);
        parent.addView(contents[0], contentsIndex);
        break;
      }
      case 2: {
        actionBar.showBackButton();
        parent.removeViewAt(contentsIndex);
        parent.addView(contents[1], contentsIndex);
        break;
      }
      case 3: {
        actionBar.showNextButton();
        actionBar.hideDoneButton();
        parent.removeViewAt(contentsIndex);
        parent.addView(contents[2], contentsIndex);
        break;
      }
      case 4: {
        // On the last page, next is hidden and done takes its place; going back to page 3 swaps
        // them again.
        actionBar.nextButton.setVisibility(View.GONE);
        actionBar.showDoneButton();
        parent.removeViewAt(contentsIndex);
        parent.addView(contents[3], contentsIndex);
        break;
      }
    }
  }

  @Override
  public final void onWarningPressed() {
  }
}
