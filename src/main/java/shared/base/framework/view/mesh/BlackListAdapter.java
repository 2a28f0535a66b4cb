package shared.base.framework.view.mesh;

/**
 * The vertices of a grid over a bitmap for Canvas.drawBitmapMesh, moving from the bitmap's own
 * place (progress 0) into the bottom centre of the view (progress 1). Lower rows start earlier,
 * so the bitmap narrows into a funnel on its way down.
 */
public class BlackListAdapter {
    private static final int MESH_WIDTH = 20;
    private static final int MESH_HEIGHT = 20;
    /** Share of the progress by which the top row starts after the bottom row. */
    private static final float ROW_DELAY = 0.5f;

    private final float[] verts = new float[(MESH_WIDTH + 1) * (MESH_HEIGHT + 1) * 2];
    private int bitmapWidth;
    private int bitmapHeight;
    private int viewWidth;
    private int viewHeight;

    public int getMeshWidth() {
        return MESH_WIDTH;
    }

    public int getMeshHeight() {
        return MESH_HEIGHT;
    }

    public void setBitmapSize(int width, int height) {
        bitmapWidth = width;
        bitmapHeight = height;
    }

    public void setViewSize(int width, int height) {
        viewWidth = width;
        viewHeight = height;
    }

    /**
     * Returns the vertices, x and y in turn, row by row from the top. The same array is filled on
     * every call.
     */
    public float[] getVerts(float progress) {
        float targetX = viewWidth / 2f;
        float targetY = viewHeight;
        int index = 0;
        for (int row = 0; row <= MESH_HEIGHT; row++) {
            float fy = row / (float) MESH_HEIGHT;
            // The bottom row moves over the first half of the progress, the top row over the
            // second half.
            float rowProgress = (progress - (1f - fy) * ROW_DELAY) / (1f - ROW_DELAY);
            rowProgress = Math.min(Math.max(rowProgress, 0f), 1f);
            float y = bitmapHeight * fy;
            for (int col = 0; col <= MESH_WIDTH; col++) {
                float x = bitmapWidth * col / (float) MESH_WIDTH;
                verts[index++] = x + (targetX - x) * rowProgress;
                verts[index++] = y + (targetY - y) * rowProgress;
            }
        }
        return verts;
    }
}
