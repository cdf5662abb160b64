package com.oplus.aiunit.common.result;

/**
 * Stand-in for the AI Unit SDK's note export result (com.oplus.aiunit.common.result.NoteExportResult):
 * 0 on success, and the platform's JSON answer.
 */
public class NoteExportResult {
    private int resultCode = -1;
    private String json;

    public int getResultCode() {
        return resultCode;
    }

    public void setResultCode(int resultCode) {
        this.resultCode = resultCode;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }
}
