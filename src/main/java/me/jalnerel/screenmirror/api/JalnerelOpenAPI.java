/*
 * Builds and sends colour datagrams over UDP for a set of panels, and models the panel layout used
 * to place them on a canvas. PanelsLayout reads panel ids, shapes, sizes and positions from a
 * JalnerelPanels object, makes one ColorFramePanel per panel with its polygon vertices, and shifts
 * them all so the layout centre sits at the origin. A shared PanelsLayoutParameter then mirrors,
 * rotates, scales and offsets every panel into display coordinates and a clipped pixel box; each
 * placement method changes that parameter and reconverts all panels. The parameter can be
 * Java-serialized into the controller JSON and read back, limited to its own class. Colours set on
 * the panels are sent by sendColorStream through one static socket.
 */
package me.jalnerel.screenmirror.api;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.Serializable;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import me.jalnerel.plug.panel.JalnerelPanels;
import me.jalnerel.plug.panel.model.Data;

import org.json.JSONException;
import org.json.JSONObject;

public class JalnerelOpenAPI {

    private static final String TAG = JalnerelOpenAPI.class.getName();
    /**
     * Created once when the class loads, bound to any free local port, and reused by every send.
     */
    private static final DatagramSocket udpSocket;

    static {
        try {
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            // Static initialisers can't throw checked exceptions, so a failure here makes class
            // initialisation fail on first use of this class.
            throw new RuntimeException(e);
        }
    }

    /**
     * Builds one datagram with every panel's colour and sends it. With protocolVersion 1 the
     * packet is one count byte, then 7 bytes per panel: id, a constant 1, R, G, B, 0, transition
     * time. Any other version uses a 2-byte big-endian count, then 8 bytes per panel, with id and
     * transition time as 2-byte big-endian values. Example: 3 panels give 1 + 3*7 = 22 bytes in
     * version 1 and 2 + 3*8 = 26 bytes otherwise. Colour channels are one byte each, so values
     * outside 0–255 keep only their low 8 bits. Send failures are logged and handed to udpError.
     */
    public static void sendColorStream(List<ColorFramePanel>
                                               panelList,
                                       int protocolVersion,
                                       String IPAddress,
                                       int port) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        //write number of panels into the stream
        if (protocolVersion == 1){
            // Only the low 8 bits are written, so in version 1 a count of 256 panels goes out as
            // 0.
            byteArrayOutputStream.write(panelList.size());
        } else {
            // High byte first, e.g. 300 panels give 0x01 then 0x2C.
            byteArrayOutputStream.write((panelList.size() >> 8)  &  0xFF) ;
            byteArrayOutputStream.write(panelList.size() & 0xFF);
        }

        for (ColorFramePanel panel : panelList) {
            //write panel ID into the stream
            if (protocolVersion == 1) {
                // As with the count, ids above 255 keep only their low 8 bits in version 1.
                byteArrayOutputStream.write(panel.getPanelID());
                byteArrayOutputStream.write(1);
            } else {
                byteArrayOutputStream.write((panel.getPanelID() >> 8)  &  0xFF) ;
                byteArrayOutputStream.write(panel.getPanelID() & 0xFF);
            }

            //write color into the stream
            byteArrayOutputStream.write(panel.getColorR());
            byteArrayOutputStream.write(panel.getColorG());
            byteArrayOutputStream.write(panel.getColorB());

            byteArrayOutputStream.write(0);

            //write transition time into the stream
            if (protocolVersion == 1){
                // One byte here, so a transition time of 300 goes out as 44.
                byteArrayOutputStream.write(panel.getTransTime());
            } else {
                // E.g. a transition time of 1000 becomes 0x03 then 0xE8.
                byteArrayOutputStream.write((panel.getTransTime() >> 8)  &  0xFF) ;
                byteArrayOutputStream.write(panel.getTransTime() & 0xFF);
            }
        }
        // The count is always written, so an empty list still gives a non-empty array and a packet
        // whose count is 0.
        byte[] data = byteArrayOutputStream.toByteArray();

        //Send out the packet
        if (data.length > 0) {
            try {
                // The host string is resolved on every call; a literal IP is parsed, a name needs
                // a lookup.
                udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(IPAddress), port));
            } catch (Exception e) {
                e.printStackTrace();

                // The handler read here is whichever one is assigned at the moment of the failure.
                udpError.onError(e);
            }
        }
    }

    /** Receives send failures; the main screen hands itself in. */
    public static UdpError udpError = Throwable::printStackTrace;

    /**
     * A single method, so a lambda or method reference can serve as the handler, as the default
     * shows.
     */
    public interface UdpError {
        void onError(Exception e);
    }

    /**
     * One panel's id, colour and shape, with model vertices centred on the layout origin and
     * display copies written by offsetXY or convertXY; the colour setters feed sendColorStream.
     */
    public static class ColorFramePanel {

        /**
         * Model-space centre, moved only by offsetXY.
         */
        private double centroidX;
        private double centroidY;
        /**
         * Canvas-space centre, written by offsetXY and convertXY and used for the pixel box.
         */
        private double centroidXForDisplay;
        private double centroidYForDisplay;
        /**
         * Model side length; the display copy below is this times the current scale.
         */
        private final int mSideLength;
        private int mSideLengthForDisplay;
        private final int shapeType;
        /**
         * Vertex arrays all have sideNum entries, model and display alike.
         */
        private double[] xPoints;
        private double[] yPoints;
        private double[] xPointsForDisplay;
        private double[] yPointsForDisplay;
        /**
         * Stays null until convertXY runs; offsetXY does not set it.
         */
        private int[] pixelRange;
        private int orientation;
        /**
         * Colour channels are sent as single bytes by sendColorStream.
         */
        private int colorR;
        private int colorG;
        private int colorB;
        private int transTime;
        private final int panelID;



        public String toString(){
            StringBuilder builder = new StringBuilder();
            for (int i = 0; i < xPoints.length; i++) {
                // Shows display coordinates with two decimals in the default locale, so the
                // decimal mark may be a comma.
                builder.append(String.format(Locale.getDefault(), "[%.2f, %.2f], ", xPointsForDisplay[i], yPointsForDisplay[i]));
            }
            return builder.toString();
        }

        public void setColorB(int colorB) {
            this.colorB = colorB;
        }

        public void setColorG(int colorG) {
            this.colorG = colorG;
        }

        public void setColorR(int colorR) {
            this.colorR = colorR;
        }

        public void setTransTime(int transTime) {
            this.transTime = transTime;
        }

        /**
         * Colour and transition time start at 0; note shapeType comes before sideNum here but last
         * in the full constructor.
         */
        ColorFramePanel(int panelID,
                        int shapeType, int sideNum,
                        int centroidX, int centroidY, int orientation, int rotation,
                        int sideLength) {
            this(panelID, 0, 0, 0, 0,
                    sideNum, centroidX, centroidY, orientation, rotation,
                    sideLength, shapeType);
        }

        ColorFramePanel(int panelID,
                        int colorR, int colorG, int colorB, int transTime,
                        int sideNum,
                        int centroidX, int centroidY, int orientation, int rotation,
                        int sideLength, int shapeType) {
            this.panelID = panelID;
            this.colorR = colorR;
            this.colorG = colorG;
            this.colorB = colorB;
            this.transTime = transTime;
            this.mSideLength = sideLength;
            this.centroidX = centroidX;
            this.centroidY = centroidY;
            // Any sideNum other than 3, 4 or 6 leaves every vertex at 0, and 0 gives empty arrays.
            this.xPoints = new double[sideNum];
            this.yPoints = new double[sideNum];
            this.orientation = orientation;
            this.xPointsForDisplay = new double[sideNum];
            this.yPointsForDisplay = new double[sideNum];

            this.shapeType = shapeType;

            if (sideNum == 3) {
                double half = (double) mSideLength / 2;
                // For an equilateral triangle of side s the centre lies s/(2√3) from each edge and
                // s/√3 from each vertex; for s = 134, half is 67, these are about 38.68 and 77.36.
                double distanceCentreToMidPoint = half / Math.sqrt(3.0);
                double distanceCentreToVertex = (double) mSideLength / Math.sqrt(3.0);

                // Java's % keeps the sign, so rotations 0, 120, 240 and -120 take this branch and
                // put the vertex at +distanceCentreToVertex; 60, 180 or -60 take the flipped
                // branch.
                if (rotation % 120 == 0) {
                    xPoints[0] = centroidX - half;
                    yPoints[0] = centroidY - distanceCentreToMidPoint;
                    xPoints[1] = centroidX;
                    yPoints[1] = centroidY + distanceCentreToVertex;
                    xPoints[2] = centroidX + half;
                    yPoints[2] = centroidY - distanceCentreToMidPoint;
                } else {
                    xPoints[0] = centroidX - half;
                    yPoints[0] = centroidY + distanceCentreToMidPoint;
                    xPoints[1] = centroidX;
                    yPoints[1] = centroidY - distanceCentreToVertex;
                    xPoints[2] = centroidX + half;
                    yPoints[2] = centroidY + distanceCentreToMidPoint;
                }
            } else if (sideNum == 4) {
                // Integer division, so an odd side such as 67 gives a half of 33 and a square one
                // unit narrower.
                int half = mSideLength / 2;
                xPoints[0] = centroidX - half;
                yPoints[0] = centroidY + half;
                xPoints[1] = centroidX + half;
                yPoints[1] = centroidY + half;
                xPoints[2] = centroidX + half;
                yPoints[2] = centroidY - half;
                xPoints[3] = centroidX - half;
                yPoints[3] = centroidY - half;
            } else if (sideNum == 6) {
                // A regular hexagon's centre-to-vertex distance equals its side, so vertices sit
                // every 60 degrees from the +x axis; for l = 67 vertex 1 is about (cx + 33.5, cy +
                // 58.02).
                double l = mSideLength;
                xPoints[0] = centroidX + l * Math.cos(Math.toRadians(0));
                yPoints[0] = centroidY + l * Math.sin(Math.toRadians(0));
                xPoints[1] = centroidX + l * Math.cos(Math.toRadians(60));
                yPoints[1] = centroidY + l * Math.sin(Math.toRadians(60));
                xPoints[2] = centroidX + l * Math.cos(Math.toRadians(120));
                yPoints[2] = centroidY + l * Math.sin(Math.toRadians(120));
                xPoints[3] = centroidX + l * Math.cos(Math.toRadians(180));
                yPoints[3] = centroidY + l * Math.sin(Math.toRadians(180));
                xPoints[4] = centroidX + l * Math.cos(Math.toRadians(240));
                yPoints[4] = centroidY + l * Math.sin(Math.toRadians(240));
                xPoints[5] = centroidX + l * Math.cos(Math.toRadians(300));
                yPoints[5] = centroidY + l * Math.sin(Math.toRadians(300));
            }
        }

        public int getColorB() {
            return colorB;
        }

        public int getColorG() {
            return colorG;
        }

        public int getColorR() {
            return colorR;
        }

        public int getPanelID() {
            return panelID;
        }

        public int getTransTime() {
            return transTime;
        }

        public int[] getPixelRange() {
            return pixelRange;
        }

        /**
         * Moves the model points and centre, and copies them into the display fields so the panel
         * can be drawn before any placement is applied.
         */
        private void offsetXY(int xOffset, int yOffset){
            for (int i = 0; i < xPoints.length; i++) {
                xPoints[i] += xOffset;
                yPoints[i] += yOffset;

                xPointsForDisplay[i] = xPoints[i];
                yPointsForDisplay[i] = yPoints[i];
            }

            centroidX += xOffset;
            centroidY += yOffset;

            centroidXForDisplay = centroidX;
            centroidYForDisplay = centroidY;

            mSideLengthForDisplay = mSideLength;
        }

        /**
         * Maps model coordinates to canvas coordinates in a fixed order: mirror, rotate about
         * the origin, scale, then add the offset. Since the layout was centred on the origin, its
         * centre lands on (xOffset, yOffset). Example: point (10, 0) at 90 degrees, scale 2,
         * offset (100, 50) lands at (100, 70).
         */
        private void convertXY(boolean reverseX, boolean reverseY, int rotationAngle, int xOffset, int yOffset, double scale,
                               int canvasWidth, int canvasHeight){
            double rotationAngleRad = Math.toRadians(rotationAngle);
            int revX = reverseX? -1: 1;
            // JalnerelPanels has already turned y to point down as on the canvas, and the default
            // placement has reverseY true, so true keeps y and false mirrors it.
            int revY = reverseY? 1: -1;
            for (int i = 0; i < xPoints.length; i++) {
                double x = xPoints[i] * revX;
                double y = yPoints[i] * revY;
                xPointsForDisplay[i] = (Math.cos(rotationAngleRad) * x - Math.sin(rotationAngleRad) * y) * scale + xOffset;
                yPointsForDisplay[i] = (Math.cos(rotationAngleRad) * y + Math.sin(rotationAngleRad) * x) * scale + yOffset;
            }
            double x = centroidX * revX;
            double y = centroidY * revY;
            centroidXForDisplay = (Math.cos(rotationAngleRad) * x - Math.sin(rotationAngleRad) * y) * scale + xOffset;
            centroidYForDisplay = (Math.cos(rotationAngleRad) * y + Math.sin(rotationAngleRad) * x) * scale + yOffset;

            // Truncated to int, e.g. side 134 at scale 1.5 gives 201.
            mSideLengthForDisplay = (int) (mSideLength * scale);

            // Recomputed on every conversion because it depends on the new display centre and
            // side.
            pixelRange = getPixelRangeXYWH(canvasWidth, canvasHeight);
        }

        /**
         * Returns a square box of side diameter centred on the display centre, clipped to the
         * canvas, as x, y, width, height and a fifth value that stays the unclipped size.
         * Triangles (0, 8, 9) use circumradius times √2, squares (2, 3, 4) use the side itself,
         * others side times √2; a display triangle side of 134 gives about 109.
         */
        private int[] getPixelRangeXYWH(int canvasWidth, int canvasHeight){
            double diameter = 0;
            switch (shapeType){
                case 0:
                case 8:
                case 9:
                    diameter = ((double) mSideLengthForDisplay / Math.sqrt(3.0)) * Math.sqrt(2.0);
                    break;
                case 2:
                case 3:
                case 4:
                    diameter = ((double) mSideLengthForDisplay / Math.sqrt(2.0)) * Math.sqrt(2.0);
                    break;
                default:
                    diameter = (double) mSideLengthForDisplay * Math.sqrt(2.0);
            }

            double left = centroidXForDisplay - diameter / 2;
            double top = centroidYForDisplay - diameter / 2;

            int[] xywh = new int[]{(int) left, (int) top, (int) diameter, (int) diameter, (int) diameter};

            // Left overflow shrinks the width by the overhang, e.g. left -20 with size 109 gives x
            // 0 and width 89.
            if (xywh[0] < 0){
                xywh[2] = xywh[2] + xywh[0];
                xywh[0] = 0;
            }

            if (xywh[1] < 0){
                xywh[3] = xywh[3] + xywh[1];
                xywh[1] = 0;
            }
            // Right overflow trims the width, e.g. x 1000, width 109 on a 1050-wide canvas leaves
            // 50.
            if (xywh[0] + xywh[2] > canvasWidth){
                xywh[2] = xywh[2] - (xywh[0] + xywh[2]  - canvasWidth);
            }
            if (xywh[1] + xywh[3] > canvasHeight){
                xywh[3] = xywh[3] - (xywh[1] + xywh[3]  - canvasHeight);
            }

            // A panel entirely off the canvas can drive the size negative, e.g. x 1200 on a 1050
            // canvas gives 109 - 259 = -150, clamped to 0.
            if (xywh[2] < 0) xywh[2] = 0;
            if (xywh[3] < 0) xywh[3] = 0;

            return xywh;
        }

        /**
         * Flattens the display vertices into x, y pairs in vertex order, e.g. 6 floats for a
         * triangle; the first point is not repeated at the end.
         */
        public float[] getDrawLines() {
            ArrayList<Float> trianglePoint = new ArrayList<>();
            for (int i = 0; i < xPointsForDisplay.length; i++) {
                trianglePoint.add((float) xPointsForDisplay[i]);
                trianglePoint.add((float) yPointsForDisplay[i]);
            }

            float[] drawLines = new float[trianglePoint.size()];
            for (int i = 0; i < trianglePoint.size(); i++) {
                drawLines[i] = trianglePoint.get(i);
            }
            return drawLines;
        }
    }

    /**
     * The controller's panel layout plus its placement on a canvas (PanelsLayoutParameter). Panels
     * are built from JalnerelPanels and centred on the origin, and every placement change re-runs
     * convertPanelsXY.
     */
    public static class PanelsLayout {

        /**
         * Key under which the serialized placement is stored in the controller JSON.
         */
        private static final String LAYOUT_PARAMETER_JSON_KEY = "LAYOUT_PARAMETER_JSON_KEY";
        /**
         * The same object passed in; toJSONObject adds to it and returns it.
         */
        private final JSONObject controllerInfoJSON;
        private final List<ColorFramePanel> panels;
        private final int globalOrientation;
        /**
         * Null when built without a parameter and none was stored; the placement methods below
         * read it, so it must be set before they are called.
         */
        public PanelsLayoutParameter layoutParameter;

        /**
         * Both limits are multiplied by the scale argument of zoomLayout.
         */
        private static final float MIN_SCALE = 0.6f;
        private static final float MAX_SCALE = 5f;

        private JalnerelPanels jalnerelPanels;

        public JalnerelPanels getJalnerelPanels() {
            return jalnerelPanels;
        }

        public void setJalnerelPanels(JalnerelPanels jalnerelPanels) {
            this.jalnerelPanels = jalnerelPanels;
        }

        public PanelsLayout(JSONObject responseFromController, JalnerelPanels jalnerelPanels) throws JSONException {
            this(responseFromController, null, jalnerelPanels);

            // Runs after the delegated constructor has built and centred the panels, so conversion
            // here acts on centred points.
            if (responseFromController.has(LAYOUT_PARAMETER_JSON_KEY)){
                String layoutParameterBase64 = responseFromController.getString(LAYOUT_PARAMETER_JSON_KEY);

                ByteArrayInputStream bais = new ByteArrayInputStream(Base64.decode(layoutParameterBase64, Base64.DEFAULT));
                // Only PanelsLayoutParameter may be resolved; its fields are all primitive, so no
                // other class is needed to rebuild it and any other class in the stream is
                // rejected.
                try (ObjectInputStream ois = new ObjectInputStream(bais) {
                    @Override
                    protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
                        if (!PanelsLayoutParameter.class.getName().equals(desc.getName())) {
                            throw new InvalidClassException(desc.getName(), "Unexpected class in layout parameter");
                        }
                        return super.resolveClass(desc);
                    }
                }) {
                    layoutParameter = (PanelsLayoutParameter) ois.readObject();

                    convertPanelsXY(layoutParameter);
                } catch (IOException | ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * The layout comes from jalnerelPanels; responseFromController is kept so toJSONObject can
         * add the placement to it. Throws IllegalArgumentException when the colour mode is not hs,
         * ct or effect, in any case.
         */
        public PanelsLayout(JSONObject responseFromController, PanelsLayoutParameter layoutParameter, JalnerelPanels jalnerelPanels) {

            this.jalnerelPanels = jalnerelPanels;

            this.controllerInfoJSON = responseFromController;

            int brightness = jalnerelPanels.getPanels().getState().getBrightness().getValue();
            int hue = jalnerelPanels.getPanels().getState().getHue().getValue();
            int sat = jalnerelPanels.getPanels().getState().getSat().getValue();
            boolean on = jalnerelPanels.getPanels().getState().getOn().getValue();
            COLOR_MODE enumValue = COLOR_MODE.getEnum(jalnerelPanels.getPanels().getState().getColorMode());
            String effectName = jalnerelPanels.getPanels().getEffects().getSelect();
            int cct = jalnerelPanels.getPanels().getState().getCt().getValue();

            this.layoutParameter = layoutParameter;

            //Panel Orientation
            this.globalOrientation = jalnerelPanels.getPanels().getPanelLayout().getGlobalOrientation().getValue();

            // positionData and jalnerelPanels.getLayout() are both read at index i, so each needs
            // at least numPanels entries in the same panel order.
            Data[] positionData = jalnerelPanels.getPanels().getPanelLayout().getLayout().getPositionData();
            int numPanels = jalnerelPanels.getPanels().getPanelLayout().getLayout().getNumPanels();
            int sideLength = jalnerelPanels.getPanels().getPanelLayout().getLayout().getSideLength();

            panels = new LinkedList<>();

            for (int i = 0; i < numPanels; i++) {
                Data panelData = positionData[i];
                int panelID = panelData.getPanelId();
                int shapeType = panelData.getShapeType();

                int numSide = 0;
                int panelSideLength = sideLength;
                // Shape 0 is a triangle with the layout side, 8 and 9 triangles with sides 134 and
                // 67, 2 to 4 squares, 7 a hexagon with side 67; any other type keeps numSide 0, so
                // that panel has no vertices.
                switch (shapeType){
                    case 0:
                        numSide = 3;
                        break;
                    case 8:
                        numSide = 3;
                        panelSideLength = 134;
                        break;
                    case 9:
                        numSide = 3;
                        panelSideLength = 67;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        numSide = 4;
                        break;
                    case 7:
                        numSide = 6;
                        panelSideLength = 67;
                        break;
                }

                // Coordinates are truncated to int before the vertices are computed.
                int centerX = jalnerelPanels.getLayout()[i].getX().intValue();
                int centerY = jalnerelPanels.getLayout()[i].getY().intValue();
                int orientation = jalnerelPanels.getLayout()[i].getO();
                // The stored angle minus 180 only affects triangles, through the % 120 test: an
                // angle of 300 gives 120 and the first branch, 240 gives 60 and the flipped one.
                int phiValue = jalnerelPanels.getPanels().getPanelLayout().getLayout().getPositionData()[i].getO();

                ColorFramePanel panel = new ColorFramePanel(panelID,
                        shapeType, numSide,
                        centerX, centerY,
                        orientation, phiValue - 180, panelSideLength);

                this.panels.add(panel);
            }

            //we want to put them into the same coordinate system.
            if (this.panels.size() != 0) {
                // Subtracting the layout centre puts it at the origin, which convertXY relies on
                // so that the centre lands on the offset; values are truncated to int.
                int averageX = (int) jalnerelPanels.getCenter().getX();
                int averageY = (int) jalnerelPanels.getCenter().getY();

                int panelCount = this.panels.size();
                for (int i = 0; i < panelCount; i++) {
                    this.panels.get(i).offsetXY(-averageX, -averageY);
                }

            }

            // Without a parameter the display coordinates remain the centred copies made by
            // offsetXY.
            if (this.layoutParameter != null){
                convertPanelsXY(this.layoutParameter);
            }

        }

        public JSONObject toJSONObject(){
            /*
                layoutParameter 객체의 바이트 어레이를 Base64 스트링로 변환.
            */
            try {
                // On an IO or JSON failure the error is logged and the JSON is returned without
                // the key.
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                ObjectOutputStream oos = new ObjectOutputStream(baos);
                oos.writeObject(layoutParameter);
                // trim removes only the trailing line break; inner breaks that Base64.DEFAULT
                // inserts stay and are accepted again by Base64.decode.
                String layoutParameterBase64 = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT).trim();

                controllerInfoJSON.put(LAYOUT_PARAMETER_JSON_KEY, layoutParameterBase64);
            } catch (IOException | JSONException e) {
                e.printStackTrace();
            }
            return controllerInfoJSON;
        }

        public List<ColorFramePanel> getPanels() {
            return panels;
        }

        /**
         * Mapping panel location from real to view-able with parameter
         */
        private void convertPanelsXY(PanelsLayoutParameter parameters){
            List<List<Float>> xy = new ArrayList<>();
            // Every panel is converted with the same parameter, so the whole layout moves as one.
            for (int i = 0, panelsSize = panels.size(); i < panelsSize; i++) {
                panels.get(i).convertXY(parameters.reverseX,
                        parameters.reverseY,
                        parameters.rotationAngle,
                        parameters.xOffset,
                        parameters.yOffset,
                        parameters.scale,
                        parameters.width,
                        parameters.height);

                List<Float> centroid = new ArrayList<>();
                centroid.add((float) (panels.get(i).centroidXForDisplay));
                centroid.add((float) (panels.get(i).centroidYForDisplay));
                xy.add(centroid);
            }
        }

        public int getGlobalOrientation() {
            return globalOrientation;
        }

        public PanelsLayoutParameter getLayoutParameter() {
            return layoutParameter;
        }

        /**
         * Offsets are clamped to the canvas, so the layout centre never leaves it; e.g. width 1080
         * and xOffset 1000 moved by 200 gives 1080.
         */
        public void moveLayout(int cameraOffsetX, int cameraOffsetY){
            layoutParameter.xOffset += cameraOffsetX;
            layoutParameter.yOffset += cameraOffsetY;

            if (layoutParameter.xOffset <= 0){
                layoutParameter.xOffset = 0;
            } else if (layoutParameter.xOffset >= layoutParameter.width){
                layoutParameter.xOffset = layoutParameter.width;
            }

            if (layoutParameter.yOffset <= 0){
                layoutParameter.yOffset = 0;
            } else if (layoutParameter.yOffset >= layoutParameter.height){
                layoutParameter.yOffset = layoutParameter.height;
            }

            convertPanelsXY(layoutParameter);
        }

        public void reverseLayoutX(){

            layoutParameter.reverseX = !layoutParameter.reverseX;
            convertPanelsXY(layoutParameter);
        }

        public void reverseLayoutY(){

            layoutParameter.reverseY = !layoutParameter.reverseY;
            convertPanelsXY(layoutParameter);
        }

        public void rotationLayout(double rotationAngle){
            // rotationAngle is an int, so the compound assignment truncates: 350 plus 20.7 becomes
            // 370, then 10 below; only one 360 is removed, so a step of 360 or more can leave it
            // out of range.
            layoutParameter.rotationAngle += rotationAngle;

            if (layoutParameter.rotationAngle >= 360) {
                layoutParameter.rotationAngle -= 360;
            } else if (layoutParameter.rotationAngle < 0) {
                layoutParameter.rotationAngle += 360;
            }
            convertPanelsXY(layoutParameter);
        }

        /**
         * The flag is stored and saved with the parameter; the conversion does not read it.
         */
        public void setVisible(boolean visible){
            layoutParameter.visible = visible;
            convertPanelsXY(layoutParameter);
        }

        public boolean isVisible(){
            return layoutParameter.visible;
        }

        public void zoomLayout(double scaleFactor, float scale){
            // Both the step and the limits scale with the second argument: with 2 the range is 1.2
            // to 10, and 9.5 plus 0.5 times 2 gives 10.5, clamped to 10.
            layoutParameter.scale += scaleFactor * scale;

            if (layoutParameter.scale >= MAX_SCALE * scale){
                layoutParameter.scale = MAX_SCALE * scale;
            } else if (layoutParameter.scale <= MIN_SCALE * scale){
                layoutParameter.scale = MIN_SCALE * scale;
            }
            convertPanelsXY(layoutParameter);
        }

        /**
         * The parameter must not be null, since it is converted at once.
         */
        public void setLayoutParameter(PanelsLayoutParameter parameter){
            this.layoutParameter = parameter;
            convertPanelsXY(parameter);
        }

        public float[] getLayoutCentroid(){
            // The offset is where the layout centre lands after conversion.
            return new float[]{layoutParameter.xOffset , layoutParameter.yOffset};

        }

        /**
         * One array per panel in panel order, each in the format of getDrawLines.
         */
        public List<float[]> getAllLines(){
            ArrayList<float[]> floatArrays = new ArrayList<>();
            for (ColorFramePanel panel : panels){
                floatArrays.add(panel.getDrawLines());
            }
            return floatArrays;
        }

        public int getRotation() {
            return layoutParameter.rotationAngle;
        }

        public double getScale() {
            return layoutParameter.scale;
        }

        /**
         * Fields are package-private primitives read directly by PanelsLayout; the fixed
         * serialVersionUID keeps previously stored Base64 strings readable across compatible
         * changes to this class.
         */
        public static class PanelsLayoutParameter implements Serializable {
            static final long serialVersionUID = 5403134105956917656L;

            boolean reverseX;
            boolean reverseY;
            /**
             * Degrees; rotationLayout keeps it in 0 to 359, other setters do not.
             */
            int rotationAngle;
            /**
             * Canvas position of the layout centre, in pixels.
             */
            int xOffset;
            int yOffset;
            double scale;
            /**
             * Canvas size, used both to clip pixel boxes and to clamp the offsets.
             */
            int width;
            int height;
            boolean visible;

            public PanelsLayoutParameter(boolean reverseX, boolean reverseY, int rotationAngle, int xOffset, int yOffset, double scale, int width, int height, boolean visible) {
                this.reverseY = reverseY;
                this.reverseX = reverseX;
                this.rotationAngle = rotationAngle;
                this.xOffset = xOffset;
                this.yOffset = yOffset;
                this.scale = scale;
                this.width = width;
                this.height = height;
                this.visible = visible;
            }

            public String toString(){
                StringBuilder stringBuilder = new StringBuilder();

                stringBuilder.append("PanelsLayoutParameter{reverseX=").append(reverseX).append(", reverseY=").append(reverseY).append(", rotationAngle=").append(rotationAngle).append(", xOffset=").append(xOffset).append(", yOffset=").append(yOffset).append(", scale=").append(scale).append(", width=").append(width).append(", height=").append(height).append(", visible=").append(visible).append('}');

                return stringBuilder.toString();
            }
        }

        private enum COLOR_MODE {
            HSV_MODE("hs"),
            CCT_MODE("ct"),
            EFFECT_MODE("effect");

            private final String modeName;

            COLOR_MODE(String mode){
                modeName = mode;
            }

            /**
             * Matching ignores case; a null or unknown mode matches nothing and throws
             * IllegalArgumentException.
             */
            public static  COLOR_MODE getEnum(String modeName){
                int size = COLOR_MODE.values().length;
                for (int i = 0; i < size; i++) {
                    if (COLOR_MODE.values()[i].modeName.equalsIgnoreCase(modeName))return COLOR_MODE.values()[i];
                }
                throw new IllegalArgumentException();
            }
        }
    }
}
