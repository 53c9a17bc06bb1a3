package com.calvaza.android.util.skobblerUtil;

/**
 * Told when SkobblerAssetsHandler has finished unpacking the map resources.
 */
public interface CustomPrepareMapTextureListener {
    void onMapTexturesPreparedCustom(boolean success);
}
