package kd.bos.entity.botp.runtime;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.datamodel.IRefrencedataProvider;

/** Stand-in for the host platform's push result: the target bills, and a report for each row that failed. */
public class ConvertOperationResult {
    private final List<DynamicObject> targets = new ArrayList<>();
    private final List<Report> reports = new ArrayList<>();

    public boolean isSuccess() {
        return reports.isEmpty() && !targets.isEmpty();
    }

    public String getMessage() {
        return isSuccess() ? "" : reports.size() + " row(s) failed";
    }

    public List<Report> getReports() {
        return reports;
    }

    public List<DynamicObject> getTargets() {
        return targets;
    }

    public void fail(final String failMessage) {
        reports.add(new Report(failMessage));
    }

    public List<DynamicObject> loadTargetDataObjects(final IRefrencedataProvider provider, final MainEntityType type) {
        provider.fillReferenceData(targets.toArray(), type);
        return targets;
    }

    /** A conversion report row. */
    public static class Report {
        private final String failMessage;

        Report(final String failMessage) {
            this.failMessage = failMessage;
        }

        public String getFailMessage() {
            return failMessage;
        }
    }
}
