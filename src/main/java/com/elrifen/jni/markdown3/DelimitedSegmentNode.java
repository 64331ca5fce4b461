/*
 * Flexmark inline node made of an opening marker, inner text and closing marker, each a
 * BasedSequence defaulting to BasedSequence.NULL. The four-argument constructor sets the node's
 * own span from the opening marker's start to the closing marker's end in the base text. Both
 * markers must therefore share one base sequence, with the opening marker first. getSegments
 * returns the three parts in source order, and getAstExtra prints them for AST dumps under the
 * name text.
 */
package com.elrifen.jni.markdown3;

import com.vladsch.flexmark.ast.CustomNode;
import com.vladsch.flexmark.ast.DelimitedNode;
import com.vladsch.flexmark.ast.Node;
import com.vladsch.flexmark.util.sequence.BasedSequence;

public final class DelimitedSegmentNode extends CustomNode implements DelimitedNode {
    public BasedSequence openingMarker = BasedSequence.NULL;
    public BasedSequence text = BasedSequence.NULL;
    public BasedSequence closingMarker = BasedSequence.NULL;
    /**
     * Set only by the constructors; the no-argument constructor makes it true.
     */
    public final boolean spanning;

    @Override
    public final void getAstExtra(StringBuilder stringBuilder) {
        Node.delimitedSegmentSpanChars(stringBuilder, openingMarker, text, closingMarker, "text");
    }

    @Override
    public final BasedSequence getClosingMarker() {
        return closingMarker;
    }

    @Override
    public final BasedSequence getOpeningMarker() {
        return openingMarker;
    }

    @Override
    public final BasedSequence[] getSegments() {
        return new BasedSequence[]{
                openingMarker, text, closingMarker
        };
    }

    @Override
    public final BasedSequence getText() {
        return text;
    }

    @Override
    public final void setClosingMarker(BasedSequence closingMarker) {
        this.closingMarker = closingMarker;
    }

    @Override
    public final void setOpeningMarker(BasedSequence openingMarker) {
        this.openingMarker = openingMarker;
    }

    @Override
    public final void setText(BasedSequence text) {
        this.text = text;
    }

    public DelimitedSegmentNode() {
        BasedSequence nullSequence = BasedSequence.NULL;
        openingMarker = nullSequence;
        text = nullSequence;
        closingMarker = nullSequence;
        spanning = true;
    }

    public DelimitedSegmentNode(BasedSequence openingMarker, BasedSequence text, BasedSequence closingMarker, boolean spanning) {
        // Example: an opening marker starting at offset 5 and a closing marker ending at 12 give
        // the node characters 5 to 12 of the base text.
        super(openingMarker.baseSubSequence(openingMarker.getStartOffset(), closingMarker.getEndOffset()));
        BasedSequence nullSequence = BasedSequence.NULL;
        this.openingMarker = openingMarker;
        this.text = text;
        this.closingMarker = closingMarker;
        this.spanning = spanning;
    }
}
