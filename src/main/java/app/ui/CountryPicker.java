package app.ui;

/**
 * The country picker shown by AppUtils.showCountryPicker, which lists AppUtils.getCountries().
 */
public final class CountryPicker
{
    /**
     * Told the position of the chosen country in AppUtils.getCountries(); confirmed is true when
     * the user picked it.
     */
    public interface OnPickListener
    {
        void onPick(int position, boolean confirmed);
    }

    private CountryPicker()
    {
    }
}
