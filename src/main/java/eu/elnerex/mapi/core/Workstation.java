package eu.elnerex.mapi.core;

public final class Workstation {

    private static final String DEFAULT_ID = "POS";

    private Workstation() {
    }

    /**
     * The given id, or the default id when it is null or blank.
     */
    public static String id(String workstationId) {
        return workstationId == null || workstationId.trim().isEmpty() ? DEFAULT_ID : workstationId;
    }
}
