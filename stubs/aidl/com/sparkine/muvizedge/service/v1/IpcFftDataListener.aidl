// Stand-in for the IPC interface of the companion app (package
// com.sparkine.muvizedge), which is outside code and not rebuilt here. Only the member
// VizDataGenerator calls: the companion pushes each FFT frame through onData.
package com.sparkine.muvizedge.service.v1;

interface IpcFftDataListener {
    void onData(in byte[] bytes);
}
