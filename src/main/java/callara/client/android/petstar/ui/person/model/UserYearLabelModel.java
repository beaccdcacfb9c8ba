/*
 * Declares an empty class that holds no state and defines no behavior.
 */
package callara.client.android.petstar.ui.person.model;

public class UserYearLabelModel {
}
