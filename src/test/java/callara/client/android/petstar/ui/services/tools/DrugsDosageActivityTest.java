/*
 * Checks the dosage helpers: the total dose is weight times dose per kg, and tablet counts round
 * to the nearest quarter.
 */
package callara.client.android.petstar.ui.services.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DrugsDosageActivityTest {

    @Test
    public void doseIsWeightTimesDosePerKgAndTabletsRoundToQuarters() {
        double total = DrugsDosageActivity.totalDose(7.5, 5);
        assertEquals(37.5, total, 1e-9);
        // 37.5 mg of 50 mg tablets is 0.75 tablets exactly; 40 mg is 0.8, which rounds to 0.75.
        assertEquals(0.75, DrugsDosageActivity.tablets(total, 50), 1e-9);
        assertEquals(0.75, DrugsDosageActivity.tablets(40, 50), 1e-9);
        // 45 of 50 is 0.9, which is nearer 1.0 than 0.75, so it rounds up.
        assertEquals(1.0, DrugsDosageActivity.tablets(45, 50), 1e-9);
    }
}
