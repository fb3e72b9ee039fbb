package app.alert.notify;

/**
 * Rows of the problem spinner, one for each name; row 0 is problem type 1.
 */
public final class ProblemAdapter extends EditRadarFragment.ItemAdapter {

    public ProblemAdapter(EditRadarFragment fragment, String[] problems) {
        for (String problem : problems) {
            addItem(problem);
        }
    }
}
