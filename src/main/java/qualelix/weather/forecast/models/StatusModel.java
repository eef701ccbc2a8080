/*
 * Tracks one batch of requests through the states INITED, LOADING, DONE and ERROR. Callers set the
 * expected count with setCountOfResponses and call checkStatus as each request finishes. They call
 * resetStatus before starting a new batch. Either loadingError overload forces ERROR, and
 * checkStatus then leaves that state unchanged.
 */
package qualelix.weather.forecast.models;

public class StatusModel {

    /**
     * Has no default value, so it is 0 until setCountOfResponses is called.
     */
    private int mCountOfResponses;
    private int mCountDoneRequests = 0;
    public enum StatusEnum {
        INITED,
        LOADING,
        DONE,
        ERROR
    }

    private StatusEnum mStatusCode = StatusEnum.INITED;

    public StatusModel() {

    }

    /**
     * Returns to INITED with a zero counter but keeps mCountOfResponses, so the next batch expects
     * the same count unless it is set again.
     */
    public void resetStatus() {
        mStatusCode = StatusEnum.INITED;
        mCountDoneRequests = 0;
    }

    public void setCountOfResponses(int value) {
        this.mCountOfResponses = value;
    }

    public void loadingError() {
        mStatusCode = StatusEnum.ERROR;
    }

    /**
     * The flag is ignored; this acts exactly like loadingError().
     */
    public void loadingError(boolean isFavorite) {
        mStatusCode = StatusEnum.ERROR;
    }

    /**
     * Reaches DONE only on the call after the counter has reached mCountOfResponses. With a count
     * of 2: call 1 sets LOADING and the counter to 1, call 2 sets it to 2, call 3 sets DONE and
     * resets the counter to 0. ERROR has no case, so nothing changes in that state.
     */
    public void checkStatus() {
        switch (mStatusCode) {
            case INITED: {
                mStatusCode = StatusEnum.LOADING;
            }
            // falls through: the first call already counts as a finished request

            case LOADING: {
                if (mCountDoneRequests >= mCountOfResponses) {
                    mStatusCode = StatusEnum.DONE;
                    mCountDoneRequests = 0;
                } else
                    mCountDoneRequests++;
                break;
            }

            case DONE: {
                break;
            }
        }
    }

    public StatusEnum getStatusCode() {
        return mStatusCode;
    }
}
