/*
 * Robolectric check that Hometgm goes through create, start and resume and shows home_layout.
 */
package com.elmeren.trucsgrandmere;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HometgmTest {
	@Test
	public void showsTheHomeLayout() {
		// setup runs the whole start-up, so isShown sees the laid-out screen.
		Hometgm home = Robolectric.buildActivity(Hometgm.class).setup().get();
		assertTrue(home.findViewById(R.id.home_layout).isShown());
	}
}
