/*
 * Renders a payment receipt's text lines into a white bitmap as wide as the printer. It keeps all
 * its state in static fields, so each generateReceiptBitmap call resets and reuses the same
 * canvas, paints and vertical cursor, and calls must not overlap. Layout takes two passes over the
 * same lines: the first only advances yCoordinate to learn the total height, then a bitmap of that
 * height is created and the second pass draws the text. Each receipt line is split at line breaks
 * and long pieces are wrapped by an estimated character count. Every resulting line moves the
 * cursor down by its paint's text size times its scale, plus 10 pixels.
 */
package eu.elnerex.mapi.hardware.implementations;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import eu.elnerex.mapi.core.payment.PaymentReceipt;
import eu.elnerex.mapi.core.payment.TextLine;
import eu.elnerex.mapi.core.payment.TextlineFormatting;

import java.util.stream.Stream;

import java.util.List;
import java.util.StringTokenizer;

public class PaymentReceiptBitmapGenerator {
    static float StandardTextScale = 1f;
    static float StandardTextSize = 25;
    static float TitleTextSize = 40;
    /**
     * Bitmap width in pixels; a line whose measured ink width is below this is drawn without
     * wrapping.
     */
    protected static int printerWidth = 480;
    protected static Canvas canvas;
    /**
     * Baseline of the next line; after the counting pass it holds the total height needed.
     */
    protected static float yCoordinate;
    /**
     * Baseline of the first line, so the bitmap for an empty line list is still 50 pixels tall.
     */
    protected static float startYCoordinate = 50;
    protected static int startX = 0;
    protected Context context;
    protected static Resources resources;

    protected static Bitmap ticketBitmap;

    // standard paints
    protected static Paint pLeft;
    protected static Paint pLeftTitle;

    private static void setPaints(Context context) {
        pLeft = getStandardPaint(Paint.Align.LEFT, context);
        pLeftTitle = getTitlePaint(Paint.Align.LEFT, context);
    }

    private static void setupForBitmapGeneration(Context context) {
        resources = context.getResources();
        // A canvas with no bitmap behind it, used only while counting; the drawing pass gets a
        // bitmap-backed canvas from createCanvas.
        canvas = new Canvas();
        resetYCoordinate();
        setPaints(context);
    }

    private static void resetYCoordinate() {
        yCoordinate = startYCoordinate;
    }

    private static void configureTicket(List<TextLine> textLines) {
        //we have to do 2 passes, first to determine full height
        int height = countTicketLines(textLines);
        createCanvas(height);
        // reset Y coordinate for the drawing pass
        resetYCoordinate();
        // Must replay the same lines with the same paints as the counting pass, or the text would
        // run past the bottom edge or leave blank space.
        generateTicketLines(textLines);
    }

    private static int countTicketLines(List<TextLine> textLines) {
        generateTicketLines(textLines);
        canvas = null;
        // Rounds the final cursor up, so a fractional advance never trims the last line's spacing.
        return Double.valueOf(Math.ceil(yCoordinate)).intValue();
    }

    private static void generateTicketLines(List<TextLine> textLines) {
        textLines.stream().forEach(textLine -> {
            // Only DOUBLE selects the larger bold title paint; any other height, including null,
            // uses the standard paint.
            Paint paint = TextlineFormatting.DOUBLE.equals(textLine.height()) ? pLeftTitle : pLeft;
            addCanvasLine(textLine.text(), paint);
        });
    }

    public static void createCanvas(int height) {
        // RGB_565 has no alpha and a new bitmap is zero-filled, which is black, so it is painted
        // white before black text goes on it.
        ticketBitmap = Bitmap.createBitmap(printerWidth, Math.round(height), Bitmap.Config.RGB_565);
        ticketBitmap.eraseColor(Color.WHITE);
        canvas = new Canvas(ticketBitmap);
    }

    private static Paint getStandardPaint(Paint.Align align, Context context) {
        return new PaintBuilder(context).setColor(Color.BLACK).setIsBold(false).setTextsize(StandardTextSize)
                .setTextScale(StandardTextScale).setTextAlign(align).build();
    }

    private static Paint getTitlePaint(Paint.Align align, Context context) {
        return new PaintBuilder(context).setColor(Color.BLACK).setIsBold(true).setTextsize(TitleTextSize)
                .setTextScale(StandardTextScale).setTextAlign(align).build();
    }

    private static void addCanvas(String text, Paint paint) {
        if (text == null) {
            // A null text draws a single space at the left margin; the cursor is advanced in
            // saveCanvas, not here.
            canvas.drawText(" ", startX, yCoordinate, paint);
            return;
        }

        // Both paints built here are LEFT aligned; with startX at 0, RIGHT would anchor text at
        // the full printer width.
        switch (paint.getTextAlign()) {
            case LEFT:
                canvas.drawText(text, startX, yCoordinate, paint);
                break;
            case CENTER:
                canvas.drawText(text, printerWidth / 2, yCoordinate, paint);
                break;
            case RIGHT:
                canvas.drawText(text, printerWidth - startX, yCoordinate, paint);
                break;
        }
    }

    private static void addCanvasLine(String text, Paint paint) {
        // A null text adds neither a line nor any height, in either pass.
        if (text == null) {
            return;
        }

        // Splits on CRLF, LF or CR. An empty text still gives one blank line, while trailing line
        // breaks give no extra lines because String.split drops trailing empty strings.
        Stream<String> lines = Stream.of(text.split("\\r?\\n|\\r"));
        lines.flatMap(line -> Stream.of(splitIntoLine(line, paint)))
                .forEach(line -> createLine(line, paint));
    }

    private static void createLine(String line, Paint paint) {
        addCanvas(line, paint);
        saveCanvas(paint);
    }

    private static void saveCanvas(Paint paint) {
        canvas.save();
        // The advance comes from text size and scale, not from measured glyph height, so it is the
        // same in both passes whatever the text is.
        yCoordinate += paint.getTextSize() * paint.getTextScaleX() + 10;
    }

    private static String[] splitIntoLine(String text, Paint paint) {
        // Measured ink width, not advance width, decides whether wrapping is needed.
        if (textWidth(text, paint) < printerWidth) {
            return new String[]{text};
        }

        double availableWidthRatio = (double) printerWidth / textWidth(text, paint);
        // Example: a 30-character line measuring 960 pixels gives a ratio of 0.5 and a limit of 15
        // characters per line; wrapped lines are not measured again.
        int avgCharWidth = (int) Math.floor(text.length() * availableWidthRatio);

        int charWidth = 0;
        // Runs of spaces collapse between tokens, and each appended word gets one trailing space
        // that counts toward charWidth.
        StringTokenizer words = new StringTokenizer(text, " ");

        StringBuilder stringBuilder = new StringBuilder(text.length());
        while (words.hasMoreTokens()) {
            String word = words.nextToken();
            if (charWidth >= avgCharWidth) {
                stringBuilder.append("\n");
                charWidth = 0;
            }
            // words longer than the remaining space are broken over several lines
            while (true) {
                // Continuing with a limit of 15: after "AMOUNT " (charWidth 7), the 20-character
                // word TRANSACTIONREFERENCE overflows, so TRANSACT (8 characters) ends the line
                // and IONREFERENCE starts the next, leaving charWidth at 13.
                if (word.length() + charWidth > avgCharWidth) {
                    int overLimit = avgCharWidth - charWidth;
                    stringBuilder.append(word.substring(0, overLimit));
                    stringBuilder.append("\n");
                    word = word.substring(overLimit);
                    charWidth = 0;
                } else {
                    stringBuilder.append(word);
                    stringBuilder.append(" ");
                    charWidth += word.length() + 1;
                    break;
                }
            }
        }

        // split into lines
        return stringBuilder.toString().split("\n");
    }

    private static int textWidth(String text, Paint paint) {
        if (text == null) return 0;
        Rect r = new Rect();
        paint.getTextBounds(text, 0, text.length(), r);
        return r.width();
    }

    /**
     * The receipt and its line list must be non-null; the returned bitmap is the static
     * ticketBitmap, which the next call replaces.
     */
    public static Bitmap generateReceiptBitmap(PaymentReceipt paymentReceipt, Context _context) {
        setupForBitmapGeneration(_context);
        configureTicket(paymentReceipt.formattedTextLines());
        return ticketBitmap;
    }
}
