/*
 * Flexmark custom node made of three text segments: an opening marker, the inner text and a
 * closing marker. Its getters and setters satisfy DelimitedNode, and getSegments and getAstExtra
 * expose the three parts in source order.
 */
package com.elrifen.jni.markdown;

import com.vladsch.flexmark.ast.CustomNode;
import com.vladsch.flexmark.ast.DelimitedNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public final class DelimitedCustomNode extends CustomNode implements DelimitedNode {
    public BasedSequence openingMarker;
    public BasedSequence text;
    public BasedSequence closingMarker;

    /**
     * Construct a custom node.
     */
    public DelimitedCustomNode() {
        // All three parts start as BasedSequence.NULL, so the getters never return null before the
        // setters run.
        final BasedSequence null_ = BasedSequence.NULL;
        openingMarker = text = closingMarker = null_;
    }

    @Override
    public void getAstExtra(final StringBuilder out) {
        // Writes the three segment spans to the AST dump, labelling the inner part "text".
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
        // Order matters to callers: opening marker, text, closing marker.
        return new BasedSequence[]{ openingMarker, text, closingMarker, };
    }

    @Override
    public BasedSequence getText() {
        return text;
    }

    @Override
    public void setClosingMarker(final BasedSequence closingMarker) {
        this.closingMarker = closingMarker;
    }

    @Override
    public void setOpeningMarker(final BasedSequence openingMarker) {
        this.openingMarker = openingMarker;
    }

    @Override
    public void setText(final BasedSequence text) {
        this.text = text;
    }

    public DelimitedCustomNode(final BasedSequence openingMarker, final BasedSequence text, final BasedSequence closingMarker) {
        // The node's own characters run from the opening marker's start to the closing marker's
        // end, markers included. For ~~a~~ at offset 0 that is 0 to 5. Both markers must come from
        // the same base sequence.
        super(openingMarker.baseSubSequence(openingMarker.getStartOffset(), closingMarker.getEndOffset()));

        final BasedSequence null_ = BasedSequence.NULL;
        this.openingMarker = openingMarker;
        this.text = text;
        this.closingMarker = closingMarker;
    }
}
