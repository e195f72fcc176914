// Stand-in for the IPC interface of the companion app (package
// com.sparkine.muvizedge), which is outside code and not rebuilt here. Only the members
// VizDataGenerator calls. The companion is not installed here, so binding fails and the
// Visualizer fallback runs.
package com.sparkine.muvizedge.service.v1;

import com.sparkine.muvizedge.service.v1.IpcFftDataListener;

interface IpcInterface {
    boolean hasRequiredAccess();
    void setDataListener(IpcFftDataListener listener);
}
