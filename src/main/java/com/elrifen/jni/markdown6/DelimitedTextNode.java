/*
 * Represents a flexmark inline node made of an opening marker, inner text and closing marker,
 * exposed through the DelimitedNode accessors. All three segments default to BasedSequence.NULL.
 * The three-argument constructor also sets the node's characters to the base span from the opening
 * marker's start to the closing marker's end.
 */
package com.elrifen.jni.markdown6;

import com.vladsch.flexmark.ast.CustomNode;
import com.vladsch.flexmark.ast.DelimitedNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public final class DelimitedTextNode extends CustomNode implements DelimitedNode {
    public BasedSequence openingMarker = BasedSequence.NULL;
    public BasedSequence text = BasedSequence.NULL;
    public BasedSequence closingMarker = BasedSequence.NULL;

    @Override
    public void getAstExtra(StringBuilder out) {
        // Writes the three segments' spans into AST dumps, labelling the middle one text.
        Node.delimitedSegmentSpanChars(out, openingMarker, text, closingMarker, "text");
    }

    @Override
    public BasedSequence getClosingMarker() {
        return closingMarker;
    }

    @Override
    public BasedSequence getOpeningMarker() {
        return openingMarker;
    }

    @Override
    public BasedSequence[] getSegments() {
        // Allocates a new array on each call, in source order.
        return new BasedSequence[]{ openingMarker, text, closingMarker };
    }

    @Override
    public BasedSequence getText() {
        return text;
    }

    @Override
    public void setClosingMarker(BasedSequence closingMarker) {
        this.closingMarker = closingMarker;
    }

    @Override
    public void setOpeningMarker(BasedSequence openingMarker) {
        this.openingMarker = openingMarker;
    }

    @Override
    public void setText(BasedSequence text) {
        this.text = text;
    }

    /**
     * Leaves every segment NULL; the setters fill them later.
     */
    public DelimitedTextNode() {
    }

    public DelimitedTextNode(BasedSequence openingMarker, BasedSequence text, BasedSequence closingMarker) {
        // Both markers must share one base sequence, with the opening start not after the closing
        // end.
        super(openingMarker.baseSubSequence(openingMarker.getStartOffset(), closingMarker.getEndOffset()));
        this.openingMarker = openingMarker;
        this.text = text;
        this.closingMarker = closingMarker;
    }
}
