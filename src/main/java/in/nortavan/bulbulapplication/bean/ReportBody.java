/*
 * Holds a single list of strings under toEmailIDs, with a getter and a setter.
 */
package in.nortavan.bulbulapplication.bean;

import java.util.List;

public class ReportBody {
    private List<String> toEmailIDs;

    public List<String> getToEmailIDs() {
        return toEmailIDs;
    }

    public void setToEmailIDs(List<String> toEmailIDs) {
        this.toEmailIDs = toEmailIDs;
    }
}
