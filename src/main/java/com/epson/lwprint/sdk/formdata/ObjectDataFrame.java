/*
 * Lays out a group of child objects in one row or one column and forwards drawing and page changes
 * to them. The constructor builds each child from the "LWFrames" list through the factory, passing
 * a copy of the parameters extended with this frame's size, mode, resolution, frame flag and tape
 * width. determineContentSize adds child sizes along the layout axis and takes the largest across
 * it. setBounds places children one after another from the frame's top-left corner, then stretches
 * the last child to the frame's far edge unless a subclass turns this off.
 */
package com.epson.lwprint.sdk.formdata;

import android.graphics.Canvas;
import android.graphics.RectF;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ObjectDataFrame extends ObjectData {
    protected List<ObjectData> mChildren;
    private LayoutDirection mLayoutDirection;

    public ObjectDataFrame(Map<String, Object> data, Map<String, Object> parameters, ObjectDataFactory factory){
        super(data, parameters);
        mLayoutDirection = Utils.getEnumValue(LayoutDirection.class, (String) data.get("LWLayoutDirection"));
        if(mLayoutDirection == null)
            mLayoutDirection = LayoutDirection.Horizontal;

        List<Map<String, Object>> frameDataList = (List<Map<String, Object>>) data.get("LWFrames");

        List<ObjectData> children = new ArrayList<>();

        if(frameDataList != null){
            // A copy keeps the caller's parameters map unchanged; every child of this frame
            // receives the same copy.
            Map<String, Object> parametersCopy = new HashMap<>(parameters);
            // Children measure themselves against this frame's content size as their base size.
            SizeF baseSize = getContentSize();
            parametersCopy.put("ObjectParameterBaseWidth", baseSize.width);
            parametersCopy.put("ObjectParameterBaseHeight", baseSize.height);
            parametersCopy.put("ObjectParameterSizeMode", getFrameSizeMode());
            parametersCopy.put("ObjectParameterResolution", getResolution());
            parametersCopy.put("ObjectParameterShowFrame", shouldShowFrame());
            parametersCopy.put("ObjectParameterTapeWidth", getTapeWidth());

            for(Map<String, Object> data_ : frameDataList){
                ObjectData object = factory.create(data_,  parametersCopy);

                // Entries the factory turns down are skipped, so mChildren may be empty but is
                // always a list after construction.
                if(object != null) {
                    object.setParentDrawAreaType(drawAreaType);
                    children.add(object);
                }
            }
        }

        mChildren = children;
    }

    @Override
    public void drawContent(Canvas canvas) {
        // Children draw before the base class, so anything the base draws lands on top of them.
        for(ObjectData object : mChildren){
            object.drawContent(canvas);
        }

        super.drawContent(canvas);
    }

    @Override
    protected SizeF determineContentSize() {
        SizeF contentSize = new SizeF();

        // Horizontal: children of 30x10 and 50x20 give 80x20. Vertical: the same children give
        // 50x30.
        if(mLayoutDirection == LayoutDirection.Horizontal){
            for(ObjectData object : mChildren){
                SizeF objectSize = object.getDeterminedContentSize();

                contentSize.width += objectSize.width;
                contentSize.height = Math.max(contentSize.height, objectSize.height);
            }
        }else if(mLayoutDirection == LayoutDirection.Vertical){
            for(ObjectData object : mChildren){
                SizeF objectSize = object.getDeterminedContentSize();

                contentSize.width = Math.max(contentSize.width, objectSize.width);
                contentSize.height += objectSize.height;
            }
        }

        // With no children, the frame keeps at least its own stored content size instead of
        // collapsing to 0x0.
        if(mChildren == null || mChildren.size() < 1){
            contentSize.width = Math.max(contentSize.width, mContentSize.width);
            contentSize.height = Math.max(contentSize.height, mContentSize.height);
        }

        return contentSize;
    }

    @Override
    public void setBounds(RectF bounds) {
        super.setBounds(bounds);

        float x = bounds.left;
        float y = bounds.top;

        // Horizontal example: bounds from 0 to 100 wide and children 30 and 50 wide are placed at
        // 0–30 and 30–80. Each child gets the frame's full height; vertical layout mirrors this
        // with heights.
        for(ObjectData object : mChildren){
            SizeF objectSize = object.getDeterminedContentSize();
            RectF objectFrame;

            if(mLayoutDirection == LayoutDirection.Horizontal){
                objectFrame = new RectF(x, y, x + objectSize.width, y + bounds.height());
                x += objectSize.width;
            }else{
                objectFrame = new RectF(x, y, x + bounds.width(), y + objectSize.height);
                y += objectSize.height;
            }

            object.setBounds(objectFrame);
        }

        // Extending the last child closes any gap left by the measured sizes; in the example above
        // the second child grows to 30–100. Passing the edited rectangle back through setBounds
        // lets a child frame lay out its own children again.
        if(mChildren.size() > 0 && adjustsBoundsOfLastChild()){
            ObjectData object = mChildren.get(mChildren.size() - 1);
            RectF objectFrame = object.getBounds();

            if(mLayoutDirection == LayoutDirection.Horizontal){
                objectFrame.right = bounds.right;
            }else{
                objectFrame.bottom = bounds.bottom;
            }

            object.setBounds(objectFrame);
        }
    }

    protected boolean adjustsBoundsOfLastChild(){
        return true;
    }

    @Override
    public void setPage(int page) {
        // Children receive the page before the base class does.
        for(ObjectData object : mChildren){
            object.setPage(page);
        }

        super.setPage(page);
    }
}
